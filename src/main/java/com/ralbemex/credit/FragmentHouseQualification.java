/*
 * Lets the user pick a city from a grid, then opens the house-qualification question screen with
 * that city's first path step. Qualification data comes from three sources, and all of them are
 * written to the same pair of local tables. The sources are rows already cached there, a bundled
 * JSON asset used when the cache holds ten or fewer cities, and a server download that replaces
 * the tables when the server reports a higher data version and returns entries. saveQualifications
 * clears both tables and refills them on a worker thread. The download only writes to the tables,
 * never to the in-memory list the grid shows, so the two can differ until the fragment is created
 * again.
 */
package com.ralbemex.credit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.HouseQualifCityDao;
import com.ralbemex.database.HouseQualifPathDao;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentHouseQualification extends Fragment implements View.OnClickListener {
    /**
     * Backing list for the grid adapter and the item-click handler; initData may replace the whole
     * list, and the adapter reads this field directly so it picks up the replacement.
     */
    List<HouseQualifData> qualifications = new ArrayList<>();
    private ProgressDialog progressDialog;
    private HouseQualifCityDao cityDao;
    private HouseQualifPathDao pathDao;
    private HouseQualifAdapter adapter;
    /**
     * Grid position of the chosen city; -1 means nothing is chosen and makes the next button show
     * a toast instead of continuing.
     */
    private int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityDao = HouseQualifCityDao.getInstance(getActivity());
        pathDao = HouseQualifPathDao.getInstance(getActivity());
        // Results of this download reach only the tables, never the qualifications list that
        // initData fills right after.
        loadRemoteQualifications();
        initData();
    }

    private void loadRemoteQualifications() {
        String url = AppConfig.getInstance(getActivity()).getConfigInfosUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        // The stored version is sent as the dataversion header and captured as final so the
        // callback can compare against it.
        final int localVersion = AppConfig.getInstance(getActivity()).getHouseQualificationDataVersion();
        params.put("dataversion", "" + localVersion);
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                // Both error paths only log, leaving the tables and the stored version as they
                // were.
                Utility.ignoreResult("FragmentHouseQualification", "购房资格获取失败");
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                JSONArray detailDate = new JSONArray();
                // Defaults to the local version, so if reading data or its version throws, the
                // same version is written back unchanged.
                int newVersion = localVersion;
                try {
                    JSONObject data = response.getJSONObject("data");

                    int serviceVersion = Utility.getJsonInt(data, "dataversion");
                    // Only take the details when the server has a newer version than the local one
                    if (localVersion < serviceVersion) {
                        detailDate = data.getJSONArray("detail");
                    }
                    // The server's version is adopted even when details were skipped: local 3 and
                    // server 5 parses and saves the details and stores 5, while local 5 and server
                    // 5 leaves detail empty, saves nothing and stores 5 again.
                    newVersion = serviceVersion;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<HouseQualifData> nativDatas = new ArrayList<HouseQualifData>();
                // Parses each city with its path steps; org.json's getBoolean throws when isOver
                // is missing or not a boolean, and any exception jumps to the catch below, so
                // nothing is saved and the version is not advanced, letting the next request fetch
                // the same details again.
                try {
                    JSONArray jsonArray = detailDate;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);// 取得json数组中的一个子JSON对象

                        HouseQualifData nativeData = new HouseQualifData();
                        nativeData.setCity(Utility.getJsonString(object, "city"));
                        nativeData.setNativePolicy(Utility.getJsonString(object, "nativepolicy"));
                        nativeData.setNotNativePolicy(Utility.getJsonString(object, "notnativepolicy"));
                        nativeData.setNewPolicyUrl(Utility.getJsonString(object, "newpolicyurl"));

                        JSONArray jsonArrayChoose = Utility.getJsonArray(object, "choosePathData");
                        ArrayList<HouseQualifData.ChoosePathDataBean> choosePathData = new ArrayList<HouseQualifData.ChoosePathDataBean>();
                        for (int j = 0; j < jsonArrayChoose.length(); j++) {
                            HouseQualifData.ChoosePathDataBean nativeChoosePathData = new HouseQualifData.ChoosePathDataBean();
                            JSONObject objectchoosePathData = (JSONObject) jsonArrayChoose.get(j);// 取得json数组中的一个子JSON对象
                            nativeChoosePathData.setChoosePath(Utility.getJsonString(objectchoosePathData, "choosepath"));
                            nativeChoosePathData.setConclusion(Utility.getJsonString(objectchoosePathData, "conclusion"));

                            nativeChoosePathData.setHousesNumber(Utility.getJsonInt(objectchoosePathData, "housesNumber"));
                            nativeChoosePathData.setOver(objectchoosePathData.getBoolean("isOver"));
                            nativeChoosePathData.setNextTitle(Utility.getJsonString(objectchoosePathData, "nextIitle"));
                            nativeChoosePathData.setNote(Utility.getJsonString(objectchoosePathData, "note"));
                            choosePathData.add(nativeChoosePathData);

                        }
                        nativeData.setChoosePathData(choosePathData);

                        nativDatas.add(nativeData);

                    }
                    // An empty list, from no newer data or no entries, leaves the existing tables
                    // untouched instead of clearing them.
                    if (!nativDatas.isEmpty()) {
                        saveQualifications(nativDatas);
                    }
                    // Stored only after the detail array has been parsed and handed to saving.
                    AppConfig.getInstance(getActivity()).setHouseQualificationDataVersion(newVersion);
                    Utility.ignoreResult("FragmentHouseQualification", "dataversion=nativDatas" + nativDatas.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.ignoreResult("FragmentHouseQualification", "dataversion=Exception" + e.toString());
                }

            }

            @Override
            public void onFailure(String message) {
                Utility.ignoreResult("FragmentHouseQualification", "购房资格获取失败");
            }
        });
    }

    private void saveQualifications(final List<HouseQualifData> qualificationList) {
        Utility.ignoreResult("FragmentHouseQualification", "detailDates=mCityDate=" + qualificationList.toString());
        // Both clears run on the calling thread before the worker starts, so the tables stay empty
        // until the inserts finish.
        cityDao.deleteAll();
        pathDao.bannerSql();
        // The dialog is created once and kept; later calls only show it again.
        if (null == progressDialog) {
            progressDialog = Utility.createDefaultLoadingDialog(getActivity());
        } else {
            progressDialog.show();
        }

        // Inserts each city row followed by all of its path rows; the returned row ids are only
        // logged, so a failed insert neither stops the loop nor reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < qualificationList.size(); i++) {

                    long out = cityDao.insert(qualificationList.get(i));
                    Utility.ignoreResult("FragmentHouseQualification", "城市添加" + out);
                    for (int j = 0; j < qualificationList.get(i).getChoosePathData().size(); j++) {
                        long out1 = pathDao.insert(qualificationList.get(i).getChoosePathData().get(j));
                        Utility.ignoreResult("FragmentHouseQualification", "路径添加" + out1);
                    }
                }
                // The fragment may have been detached during the inserts; with no activity there
                // is no UI thread to post to and the dialog is not dismissed.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    private void initData() {
        qualifications = loadCachedQualifications();
        Utility.ignoreResult("FragmentHouseQualification", "house_qualifaication_init1");
        // Ten or fewer cached cities, or none, counts as incomplete: with 8 rows, for example, the
        // bundled asset list replaces the in-memory list and is written back to the tables.
        if (qualifications == null || qualifications.size() <= 10) {
            Utility.ignoreResult("FragmentHouseQualification", "house_qualifaication_init2");
            qualifications = loadFromAssets();
            saveQualifications(qualifications);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_qualification, null);
        InnerGridView gridView = (InnerGridView) view.findViewById(R.id.fragment_qualification_gridView);
        adapter = new HouseQualifAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag first so only one city shows as checked, then records the
                // position the next button reads.
                for (HouseQualifData data : qualifications) {
                    data.setCheck(false);
                }
                qualifications.get(position).setCheck(true);
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.btn_next).setOnClickListener(this);
        View back = view.findViewById(R.id.header_back);
        back.setOnClickListener(this);
        // The back button gets the click listener but is hidden here, so its onClick branch is not
        // reachable from this header as shown.
        back.setVisibility(View.GONE);
        TextView titleTv = (TextView) view.findViewById(R.id.header_title);
        titleTv.setText(R.string.house_qualification);
        titleTv.setTextColor(this.getResources().getColor(R.color.white));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (selectedIndex == -1) {
                    Toast.makeText(getActivity(), "请选择城市！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Looks up the path row whose choose path equals the chosen city's name; if none
                // is stored, for example while the tables are still being refilled, the tap does
                // nothing.
                HouseQualifData.ChoosePathDataBean data = pathDao.findByChoosePath(qualifications.get(selectedIndex).getCity());
                if (data == null) {
                    return;
                }
                Utility.ignoreResult("FragmentHouseQualification", data.toString());
                Intent mIntent = new Intent(getContext(), HosueQualifQuestionActivity.class);
                // The whole bean travels to the question screen as the nextInfo extra.
                mIntent.putExtra("nextInfo", data);
                getContext().startActivity(mIntent);
                break;
            case R.id.header_back:
                getActivity().finish();
                break;
        }
    }

    public List<HouseQualifData> loadCachedQualifications() {
        List<HouseQualifData> qualifs = cityDao.getAllCities();
        // Flags are reset so a fresh load never starts with a city preselected.
        for (HouseQualifData data : qualifs) {
            data.setCheck(false);
        }
        return qualifs;
    }

    public List<HouseQualifData> loadFromAssets() {
        List<HouseQualifData> nativDatas = new ArrayList<HouseQualifData>();
        try {
            // Access mode 3 is AssetManager.ACCESS_BUFFER.
            InputStream inputStream = getActivity().getAssets().open("houseabilitydata.json", 3);
            String str = Utility.readStreamToString(inputStream);
            Utility.ignoreResult("FragmentHouseQualification", "house_qualifaication_init4" + str);
            JSONObject jsonObject = new JSONObject(str);
            JSONObject data = jsonObject.getJSONObject("data");
            Utility.ignoreResult("FragmentHouseQualification", "dataversion=" + Utility.getJsonInt(data, "dataversion"));
            String detailDate = data.getString("detail");
            Gson gson = new Gson();
            JSONArray jsonArray = Utility.getJsonArray(data, "detail");
            // Same per-city parsing as the download, but entries are appended one at a time, so an
            // exception part way through returns the cities parsed before it rather than an empty
            // list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);// 取得json数组中的一个子JSON对象

                HouseQualifData nativeData = new HouseQualifData();
                nativeData.setCity(Utility.getJsonString(object, "city"));
                nativeData.setNativePolicy(Utility.getJsonString(object, "nativepolicy"));
                nativeData.setNotNativePolicy(Utility.getJsonString(object, "notnativepolicy"));
                nativeData.setNewPolicyUrl(Utility.getJsonString(object, "newpolicyurl"));

                JSONArray jsonArrayChoose = Utility.getJsonArray(object, "choosePathData");
                ArrayList<HouseQualifData.ChoosePathDataBean> choosePathData = new ArrayList<HouseQualifData.ChoosePathDataBean>();
                for (int j = 0; j < jsonArrayChoose.length(); j++) {
                    HouseQualifData.ChoosePathDataBean nativeChoosePathData = new HouseQualifData.ChoosePathDataBean();
                    JSONObject objectchoosePathData = (JSONObject) jsonArrayChoose.get(j);// 取得json数组中的一个子JSON对象
                    nativeChoosePathData.setChoosePath(Utility.getJsonString(objectchoosePathData, "choosepath"));
                    nativeChoosePathData.setConclusion(Utility.getJsonString(objectchoosePathData, "conclusion"));

                    nativeChoosePathData.setHousesNumber(Utility.getJsonInt(objectchoosePathData, "housesNumber"));
                    nativeChoosePathData.setOver(objectchoosePathData.getBoolean("isOver"));
                    nativeChoosePathData.setNextTitle(Utility.getJsonString(objectchoosePathData, "nextIitle"));
                    nativeChoosePathData.setNote(Utility.getJsonString(objectchoosePathData, "note"));
                    choosePathData.add(nativeChoosePathData);

                }
                nativeData.setChoosePathData(choosePathData);

                nativDatas.add(nativeData);
            }
            Utility.ignoreResult("FragmentHouseQualification", "dataversion=nativDatas" + nativDatas.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Utility.ignoreResult("FragmentHouseQualification", "dataversion=Exception" + e.toString());
        }
        return nativDatas;
    }

    /**
     * Shows one checkbox per city, its checked state taken from the flag set by the item-click
     * handler.
     */
    class HouseQualifAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return qualifications.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; otherwise the old view is
            // refilled.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_house_qualification, null);
            }
            CheckBox checkBox = (CheckBox) ViewHolderUtil.findView(convertView, R.id.check_title);
            checkBox.setText(qualifications.get(position).getCity());
            checkBox.setChecked(qualifications.get(position).isCheck());
            return convertView;
        }
    }
}
