/*
 * Tests a bank's service-number list outside any app screen. show() builds the fragment with the
 * bank id in its BANKID_KEY argument and commits it into a bare FragmentActivity. It then returns
 * the fragment's list. The tests build rows straight from the adapter, click them, and read the
 * intent the host started through Robolectric's shadow.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentBankCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Job 25 (nothing in the app hosts FragmentBankCall): a bank's service numbers from assets/bank.json,
 * a tap dials or writes the SMS. The fragment is put in a plain activity, with its BANKID_KEY argument.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCallTest {

    private static ListView show(FragmentActivity host, String bankId) {
        FragmentBankCall fragment = new FragmentBankCall();
        Bundle args = new Bundle();
        args.putString("BANKID_KEY", bankId);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists when the list is looked up
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (ListView) fragment.getView().findViewById(R.id.fragment_bankcall_list);
    }

    @Test
    public void bankServiceNumbersDialOrTextTheBank() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ListView list = show(host, "1");
        // Bank "1" has four service entries.
        assertEquals(4, list.getAdapter().getCount());

        // The first row holds a number, so clicking it opens the dialer with a tel: URI instead of
        // placing a call.
        list.getAdapter().getView(0, null, list).performClick();
        Intent dial = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95508", dial.getDataString());

        // The third row is an SMS entry: its label carries the body "ZD" and the number 95508,
        // which the click turns into an smsto: intent with an "sms_body" extra.
        android.view.View sms = list.getAdapter().getView(2, null, list);
        assertEquals("编辑短信 ZD 发送至 95508", ((TextView) sms.findViewById(R.id.bankcall_item_num)).getText().toString());
        sms.performClick();
        Intent text = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:95508", text.getDataString());
        assertEquals("ZD", text.getStringExtra("sms_body"));
    }

    @Test
    public void unknownBankListsNothing() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // An id with no entry gives an empty adapter rather than an error.
        assertEquals(0, show(host, "999").getAdapter().getCount());
    }
}
