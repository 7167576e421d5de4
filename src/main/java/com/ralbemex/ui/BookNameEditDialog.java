/*
 * Builds a dialog for naming an account book and choosing its colour from a grid, where each grid
 * entry is a book record with a colour string and a selected flag. The book list and the current
 * name are static, so the builder's setters, updateBooks and every dialog instance share them. The
 * grid adapter wraps that same static list, so changing its contents and calling
 * notifyDataSetChanged refreshes the grid. Confirm trims the name, writes it into the selected
 * entries and reports one to the listener; cancel only notifies the listener, and neither button
 * dismisses the dialog.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.DecorationBookData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 账本名称编辑及颜色选择对话框，账本列表保存在静态集合中
 */
public class BookNameEditDialog extends Dialog{
    /**
     * The book list and name are static, so all instances and builders share them. Each dialog
     * keeps its own adapter and input, bound to its own layout.
     */
    private static List<DecorationBookData> books = new ArrayList<DecorationBookData>();
    /**
     * The name placed in the field when build() runs; setName and updateBooks both overwrite it.
     */
    private static String currentName;
    /**
     * Both fields are set by the builder's build(), so updateBooks and focusInput need a built
     * dialog.
     */
    private BaseItemAdapter<DecorationBookData> adapter;
    private EditText nameInput;


    public BookNameEditDialog(Context context, int theme) {
        super(context, theme);
    }

    public BookNameEditDialog(Context context){
        this(context,R.style.dialog);
    }

    /**
     * Refills the shared list in place instead of replacing it, because the adapter holds that
     * list object. Passing the static list itself would clear it before the copy and leave it
     * empty.
     */
    public void updateBooks(List<DecorationBookData> books,String name){
        this.books.clear();
        BookNameEditDialog.books.addAll(books);
        adapter.notifyDataSetChanged();
        nameInput.setText(name);
        this.currentName = name;
        // Puts the cursor after the last character; skipped for a null or empty name.
        if(!TextUtils.isEmpty(name)) {
            nameInput.setSelection(name.length());
        }
    }

    /**
     * 延迟弹出键盘
     */
    public void focusInput(Handler handler){
        // Focus is taken at once, but the soft keyboard is requested 300 ms later through the
        // given handler, after the dialog window has had time to show.
        nameInput.requestFocus();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.showSoftInput2(getContext(),nameInput);
            }
        },300);
    }

    public static class BookNameEditBuilder{
        private Context context;

        /**
         * onConfirm receives the selected book, or null when none is selected; closing the dialog
         * is left to these callbacks.
         */
        public interface BookEditListener{
            public void onCancel();
            public void onConfirm(DecorationBookData book);
        }

        private BookEditListener listener;

        public BookNameEditBuilder(Context context){
            this.context = context;
        }

        /**
         * Writes the shared static name, so it affects every dialog built afterwards, not only
         * this builder's.
         */
        public BookNameEditBuilder setName(String name){
            currentName = name;
            return this;
        }
        /**
         * Copies into the shared static list, so grids of dialogs already built show these entries
         * on their next refresh.
         */
        public BookNameEditBuilder setBooks(List<DecorationBookData> books){
            BookNameEditDialog.books.clear();
            BookNameEditDialog.books.addAll(books);
            return this;
        }

        public BookNameEditDialog build(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BookNameEditDialog popupWindow = new BookNameEditDialog(context);
            popupWindow.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.decoration_book_edit_dialog, null);
            final EditText nameInput = (EditText)layout.findViewById(R.id.book_name);
            popupWindow.nameInput = nameInput;
            if(!TextUtils.isEmpty(currentName)) {
                nameInput.setText(currentName);
                nameInput.setSelection(currentName.length());
            }
            GridView colorGridView = (GridView)layout.findViewById(R.id.color_grid);
            // The adapter gets the static list itself, so later setBooks or updateBooks calls
            // reach this grid.
            popupWindow.adapter = new BaseItemAdapter<DecorationBookData>(context, R.layout.decoration_color_grid_item, books) {
                @Override
                protected void bindViewAt(CommonViewHolder holder, final DecorationBookData item,int position) {
                    // mutate() gives this cell its own drawable state, so recolouring it leaves
                    // other cells that use the same background alone. The colour string must be
                    // one Color.parseColor accepts, such as #FF8800, or it throws.
                    GradientDrawable drawable = (GradientDrawable) holder.getRootView().getBackground();
                    if(drawable!=null){
                        drawable.mutate();
                        drawable.setColor(Color.parseColor(item.getBookColor()));
                    }
                    ImageView markView = (ImageView) holder.findViewById(R.id.book_mark);
                    if(item.isSelected()){
                        markView.setVisibility(View.VISIBLE);
                    }else{
                        markView.setVisibility(View.GONE);
                    }

                    //每一个点击选中状态切换
                    holder.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Selection compares colour strings, so equal colours are selected
                            // together: tapping a #FF8800 cell selects every #FF8800 entry and
                            // clears all others.
                            for(DecorationBookData book:books){
                                if(item.getBookColor().equals(book.getBookColor())){
                                    book.setSelected(true);
                                }else{
                                    book.setSelected(false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            };
            colorGridView.setAdapter(popupWindow.adapter);

            TextView confirmView = (TextView)layout.findViewById(R.id.confirm);

            TextView cancelView = (TextView)layout.findViewById(R.id.cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener !=null){
                        listener.onCancel();
                    }
                }
            });
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, confirm does nothing, not even the empty-name check.
                    if(listener !=null){
                        String trimName = nameInput.getText().toString().trim();
                        if(TextUtils.isEmpty(trimName)) {
                            Toast.makeText(context,"请输入账本名称",Toast.LENGTH_SHORT).show();
                        }else{
                            // If several entries are selected, each gets the name and the last one
                            // in list order is reported; if none is, null is reported.
                            DecorationBookData selectedBook = null;
                            for(DecorationBookData book:books){
                                if(book.isSelected()){
                                    selectedBook = book;
                                    selectedBook.setBookName(trimName);
                                }
                            }
                            listener.onConfirm(selectedBook);
                        }
                    }
                }
            });
            popupWindow.setContentView(layout);

            return popupWindow;
        }

        public BookNameEditBuilder setListener(BookEditListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
