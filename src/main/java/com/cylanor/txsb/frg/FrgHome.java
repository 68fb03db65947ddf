/*
 * Shows the scan history kept in the local database as a paged pull-to-refresh list, with deletion
 * of one row or of all selected rows. onCreateView builds the views once, then resets to page 0
 * and loads the first page on every call. A pull-down reloads from page 0, and reaching the end
 * loads the next page of LIMIT rows, newest first. The list `data` belongs to the fragment and the
 * adapter holds the same object, so loads, deletes and selection flags all change it in place and
 * then notify the adapter. The host activity switches edit mode through the UpdataSacnHistory
 * callbacks, and a "com.cylanor.refreshdata" broadcast starts a pull-down refresh.
 */
package com.cylanor.txsb.frg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.txsb.R;
import com.cylanor.txsb.base.App;
import com.cylanor.txsb.bean.ResutlBean;
import com.cylanor.txsb.bean.ScanHistoryData;
import com.cylanor.txsb.ui.MainTabActivity;
import com.cylanor.txsb.ui.ResultScanActivity;
import com.cylanor.txsb.ui.SelectPictureActivity;
import com.cylanor.txsb.util.JsonUtil;
import com.cylanor.txsb.widget.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeox.widget.listview.PullToRefreshBase;
import com.umeox.widget.listview.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 扫描历史记录
 *
 */
public class FrgHome extends Fragment implements
        View.OnClickListener, MainTabActivity.UpdataSacnHistory {
    
    /**
     * Bundle key under which onItemClick passes the tapped record to ResultScanActivity.
     */
    public static final String HISTORY_WORD_BUNDLE = "ScanHistoryData";

    /**
     * Filled by ViewUtils.inject in onCreateView. Its label carries the current deleteCount, for
     * example "删除(3)".
     */
    @ViewInject(R.id.btn_delete)
    private Button btn_delete;
    @ViewInject(R.id.btn_all)
    private Button btn_all;
    
    /**
     * Holds the PullToRefreshListView, which is built in code rather than taken from the layout.
     */
    @ViewInject(R.id.ll_content) private LinearLayout ll_content;
    
    /**
     * Shown in place of the list when no records are loaded.
     */
    @ViewInject(R.id.ll_nodata) private LinearLayout ll_nodata;
    
    /**
     * Delete bar holding both buttons. editHistory shows it and cancelCollection hides it.
     */
    @ViewInject(R.id.ll_delete) private LinearLayout ll_delete;

    // 刷新列表控件
    private PullToRefreshListView mPullListView;

    /**
     * Inner ListView of mPullListView. The adapter and both item listeners are set on it.
     */
    private ListView mListView;

    // 用户历史数据
    private List<ScanHistoryData> data;

    /**
     * Also decides paging: a page that returns exactly LIMIT rows means more may follow. The query
     * offset is mCurIndex * LIMIT, so page 2 starts at row 40.
     */
    private static final int LIMIT = 20; // 每次加载的记录条数

    private boolean mIsStart = true; // 是否是第一次查询
    /**
     * Zero-based page number. It is reset to 0 on each reload and incremented before each
     * next-page query.
     */
    private int mCurIndex = 0; // 当前页
    // 数据加载完成后其更新时间应该为其加载完成的时间
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Taken from the ImageLoader singleton and initialized with a default configuration the first
     * time the root view is built.
     */
    public ImageLoader imageLoader;

    /**
     * Host activity, set on each onCreateView. The dialogs cast it to Activity to get a layout
     * inflater.
     */
    private Context mContext;

    /**
     * Rebuilt on every onCreateView with the need_crop extra set.
     */
    private Intent intent; // 裁剪intent

    /**
     * Stays null until loadHistroy first finds rows. This is why the click handlers check it
     * before use.
     */
    private MyBaseAdapater myBaseAdapater;

    /**
     * Kept across view recreation, so the injected views, the list and the adapter survive when
     * the fragment's view is rebuilt.
     */
    private View mRootView;

    /**
     * Read by getView to show or hide each row's checkbox column.
     */
    private boolean isEdit = false;// 是否是编辑状态

    /**
     * Flipped by the select-all button, which switches its label between select all and select
     * none.
     */
    private boolean isAllSelect = false;// 是否全选

    /**
     * Number of rows whose isSelect is "1". Select-all sets it, row checkbox clicks change it by
     * one, and a bulk delete resets it to 0.
     */
    private int deleteCount = 0;

    /**
     * The first call inflates the layout, injects views, starts the image loader and builds the
     * list. Later calls reuse all of these and only reload data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mContext = getActivity();

        // Runs only when no root view exists, so the injection and the list setup happen once per
        // fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.frg_home, null);
            ViewUtils.inject(this, mRootView);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
            
            // Created in code and added to ll_content with match-parent size.
            mPullListView = new PullToRefreshListView(mContext);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ll_content.addView(mPullListView,rlp);
            
            initListView();
        }
        intent = new Intent(getActivity(), SelectPictureActivity.class);
        intent.putExtra("need_crop", true); // 是否需要裁剪操作
        // Each call starts from an empty list at page 0 and loads the first page again. The list
        // is created once, since the adapter keeps the same list object.
        if (data == null) {
            data = new ArrayList<ScanHistoryData>();
        }
        mCurIndex = 0;
        data.clear();
        loadHistroy();

        // The receiver is registered once for the fragment's life. onDestroy unregisters it.
        if (myBroadCast == null) {
            registerBroadCast();
        }

        // The reused root view still sits in the previous view's parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @OnClick({R.id.btn_all,R.id.btn_delete})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_all:

            // Before the first non-empty load there is no adapter, and select-all does nothing.
            if (myBaseAdapater != null) {

                if (!isAllSelect) {
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).isSelect = "1";
                    }
                    // Every loaded row counts as selected. With 35 rows loaded the label becomes
                    // "删除(35)".
                    deleteCount = data.size();
                    btn_all.setText("全不选");
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).isSelect = "0";
                    }
                    deleteCount = 0;
                    btn_all.setText("全选");
                }
                
                btn_delete.setText("删除(" + deleteCount + ")");

                // The flag is flipped after the labels are set, so the next press takes the other
                // branch.
                isAllSelect = !isAllSelect;
                myBaseAdapater.notifyDataSetChanged();
            }

            break;
        case R.id.btn_delete:

            // The confirmation dialog opens only when something is selected and the list has rows.
            // Otherwise a toast says nothing is selected.
            if (deleteCount != 0 && myBaseAdapater != null
                    && myBaseAdapater.getCount() > 0) {

                View dialogView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.dialog_listviewitem_delete, null);

                Button btn_cancel = (Button) dialogView
                        .findViewById(R.id.btn_cancel);
                Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
                final MyDialog dialong = new MyDialog(mContext,
                        R.style.myDialog, dialogView);
                dialong.show();

                btn_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialong.dismiss();

                    }
                });

                // Confirming deletes each selected record from the database. Records whose delete
                // threw stay in the list, and every row is unselected either way.
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialong.dismiss();
                        
                        // Deleted rows are collected here and removed after the loop, so the index
                        // loop over data is not disturbed while it runs.
                        ArrayList<ScanHistoryData> lsList = new ArrayList<ScanHistoryData>();

                        for (int i = 0; i < data.size(); i++) {
                            ScanHistoryData item = data.get(i);
                            if(item.getIsSelect().equals("1")){
                                boolean isSuccess = deleteHistory(item);
                                if(isSuccess){
                                    lsList.add(item);
                                }
                            }
                            item.setIsSelect("0");
                        }
                        
                        // Drops from the shared list only the rows the database reported as
                        // deleted.
                        data.removeAll(lsList);

                        deleteCount = 0;
                        btn_delete.setText("删除");
                        isAllSelect = false;
                        btn_all.setText("全选");
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();

                        if (myBaseAdapater != null) {
                            myBaseAdapater.notifyDataSetChanged();
                            
                            // Once every loaded row is gone, the empty layout replaces the list.
                            if(myBaseAdapater.getCount() == 0){
                                ll_nodata.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                        }

                        // Leaves edit mode and hides the delete bar.
                        cancelCollection();
                        
                        // Lets the host activity refresh its menu after the history changed.
                        UpdateMenu();
                    }
                });

            } else {
                Toast.makeText(getActivity(), "未选中任何数据", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * 更新聚合菜单项
     */
    private void UpdateMenu() {
        // The cast requires the host activity to be MainTabActivity.
        MainTabActivity main = (MainTabActivity) getActivity();
        main.UpdateAllJLMenu();
    }

    /**
     * 初始化ListView
     */
    private void initListView() {

        // Paging relies on scroll-to-end loading instead of a pull-up gesture.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);

        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(getResources().getDrawable(
                R.drawable.listview_line));

        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉监听（重新加载）
                        mIsStart = true;
                        // A reload restarts at offset 0 on an empty list, so data ends up holding
                        // only the first page.
                        mCurIndex = 0;
                        data.clear();
                        loadHistroy();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉监听（分页加载）
                        mIsStart = false;
                        // The page index is incremented before the query, so the offset moves on
                        // by LIMIT and the new rows are appended to data.
                        mCurIndex++;
                        loadHistroy();

                    }
                });

        setLastUpdateTime();
    }

    /**
     * 刷新完毕，更新界面信息
     */
    private void stopRefresh(boolean hasMoreData) {

        // Ends both the pull-down and the pull-up indicator, because the same call finishes either
        // kind of load.
        if (myBaseAdapater != null) {
            myBaseAdapater.notifyDataSetChanged();
        }

        mPullListView.onPullDownRefreshComplete();// 下拉
        mPullListView.onPullUpRefreshComplete();// 上拉

        // 若第一页数据不满一页则不会再有更多数据
        mPullListView.setHasMoreData(hasMoreData);

        setLastUpdateTime();
    }

    /**
     * 设置最后更新的时间
     */
    private void setLastUpdateTime() {
        // The label shows the time the load finished, in MM-dd HH:mm form.
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    private String formatDateTime(long time) {
        // A time of zero yields an empty label. The only caller passes the current clock time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /***
     * 查询历史记录
     */
    private void loadHistroy() {

        // 查找缓存表数据
        List<ScanHistoryData> list = findAllHistory();
        // A null result (the query threw) or an empty page leaves data as it was.
        if (list != null && list.size() > 0) {
            data.addAll(list);
        }

        if (data != null && data.size() > 0) {
            ll_nodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // The adapter is created once around the same data list and also serves as the item
            // click and long-click listener.
            if (myBaseAdapater == null) {
                myBaseAdapater = new MyBaseAdapater(mContext, data);
                mListView.setAdapter(myBaseAdapater);
                mListView.setOnItemLongClickListener(myBaseAdapater);
                mListView.setOnItemClickListener(myBaseAdapater);
                mPullListView.setHasMoreData(true); // 重新设置可以加载更多
            } else {
                myBaseAdapater.notifyDataSetChanged();
            }

            // 本次加载满一页时才可能还有更多数据
            if (list == null || list.size() != LIMIT) {
                stopRefresh(false);
            } else {
                stopRefresh(true);
            }
        } else {
            // No rows at all: show the empty layout and turn paging off.
            ll_nodata.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            stopRefresh(false);
        }
    }

    /**
     * 按时间倒序分页查询历史记录数据
     *
     * @return
     */
    private List<ScanHistoryData> findAllHistory() {
        // Sorts by TIME in descending order and skips mCurIndex full pages. Returns null when the
        // database throws.
        List<ScanHistoryData> list = null;

        try {
            list = App
                    .getDataBase(mContext)
                    .findAll(
                            Selector.from(ScanHistoryData.class)
                                    .orderBy(ScanHistoryData.TIME, true)
                                    .limit(LIMIT).offset(mCurIndex * LIMIT));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns true only when the delete call did not throw. Callers remove a row from the list
     * only on true.
     */
    private boolean deleteHistory(ScanHistoryData entity) {
        boolean isSuccess = false;

        try {
            App.getDataBase(mContext).delete(entity);
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 历史记录列表适配器
     */
    private class MyBaseAdapater extends BaseAdapter implements
            AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {

        /**
         * Activity used to inflate rows and the delete dialog.
         */
        Context mContext;
        /**
         * The same list object as the fragment's data, so changes made on either side are seen by
         * both.
         */
        List<ScanHistoryData> data;
        /**
         * Holds the results most recently parsed from a record's word.
         */
        ArrayList<ResutlBean> list;

        public MyBaseAdapater(Context mContext, List<ScanHistoryData> data) {
            this.data = data;
            this.mContext = mContext;
            list = new ArrayList<ResutlBean>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the record's database id as the row id.
            return data.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder v;
            // Inflates a row and looks up its child views only when no recycled view is offered.
            // After that the holder is kept in the view's tag.
            if (convertView == null) {
                v = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listviewitem_frghome_item, null);

                v.iv_cropimage = (ImageView) convertView
                        .findViewById(R.id.iv_cropimage);

                v.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                v.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                v.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                v.fl_checkbox = (FrameLayout) convertView.findViewById(R.id.fl_checkbox);
                v.ll_checkbox = (LinearLayout) convertView.findViewById(R.id.ll_checkbox);
                v.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);

                convertView.setTag(v);
            } else {
                v = (ViewHolder) convertView.getTag();
            }

            
            final ScanHistoryData historyWord = data.get(position);

            // A missing path, or a file that cannot be decoded, shows the placeholder icon.
            if (historyWord.getCropperImage() == null) {
                v.iv_cropimage.setImageResource(R.drawable.icon_no_image);
            } else {
                Bitmap map = BitmapFactory.decodeFile(historyWord
                        .getCropperImage());

                if (map != null) {
                    v.iv_cropimage.setImageBitmap(map);
                } else {
                    v.iv_cropimage.setImageResource(R.drawable.icon_no_image);
                }
            }

            // Falls back to the raw word when the name is null or empty.
            if (historyWord.getName() == null
                    || historyWord.getName().equals("")) {
                v.tv_name.setText(historyWord.getWord());
            } else {
                v.tv_name.setText(historyWord.getName());
            }
            v.tv_time.setText(historyWord.getTime());
            
            // The checkbox column is shown only in edit mode.
            if(isEdit){
                v.fl_checkbox.setVisibility(View.VISIBLE);
            }else{
                v.fl_checkbox.setVisibility(View.GONE);
            }
            
            // The checked state is read from the record, so a recycled row never keeps the
            // previous row's tick.
            if(historyWord.getIsSelect().equals("1")){
                v.cb_delete.setChecked(true);
            }else{
                v.cb_delete.setChecked(false);
            } 
            
            // 按识别类型生成摘要，并缓存到remark中
            switch (historyWord.getType()) {
            // These types show the best result as "name 置信度:N%". The score string is parsed as a
            // float and cut down to a whole percent, so "0.873" becomes 87. The text is stored in
            // remark so later redraws skip the JSON parsing.
            case 0:
            case 1:
            case 3:
            case 6:
                if (historyWord.getRemark() == null
                        || historyWord.getRemark().equals("")) {
                    list = JsonUtil.GetByJson(historyWord.getWord(),
                            historyWord.getType());
                    if (list.size() > 0) {
                        ResutlBean item = list.get(0);
                        String remark = item.getName()
                                + "    置信度:"
                                + (int) (Float.parseFloat(item.getScore()) * 100)
                                + "%";
                        v.tv_content.setText(remark);
                        data.get(position).setRemark(remark);
                    } else {
                        v.tv_content.setText("");
                    }
                } else {
                    v.tv_content.setText(historyWord.getRemark());
                }
                break;
            // Same as above, with the top result's year added.
            case 2:
                if (historyWord.getRemark() == null
                        || historyWord.getRemark().equals("")) {
                    list = JsonUtil.GetByJson(historyWord.getWord(),
                            historyWord.getType());
                    if (list.size() > 0) {
                        ResutlBean item = list.get(0);
                        String remark = item.getName()
                                + "    年份:"
                                + item.getYear()
                                + "  置信度:"
                                + (int) (Float.parseFloat(item.getScore()) * 100)
                                + "%";
                        v.tv_content.setText(remark);
                        data.get(position).setRemark(remark);
                    } else {
                        v.tv_content.setText("");
                    }
                } else {
                    v.tv_content.setText(historyWord.getRemark());
                }
                break;
            // Same as above, with the top result's calorie value added.
            case 4:
                if (historyWord.getRemark() == null
                        || historyWord.getRemark().equals("")) {
                    list = JsonUtil.GetByJson(historyWord.getWord(),
                            historyWord.getType());
                    if (list.size() > 0) {
                        ResutlBean item = list.get(0);
                        String remark = item.getName() + "    " + item.getCalorie()
                                + "(卡)  置信度:"
                                + (int) (Float.parseFloat(item.getScore()) * 100)
                                + "%";
                        v.tv_content.setText(remark);
                        data.get(position).setRemark(remark);
                    } else {
                        v.tv_content.setText("");
                    }
                } else {
                    v.tv_content.setText(historyWord.getRemark());
                }
                break;
            // Any other type shows the raw word.
            default:
                v.tv_content.setText(historyWord.getWord());
                break;
            }
            
            // 设置选中框的监听
            v.ll_checkbox.setOnClickListener(new MyCheckOnClickListener(
                    v.cb_delete, position));

            return convertView;
        }

        class ViewHolder {
            public ImageView iv_cropimage;
            public TextView tv_name;
            public TextView tv_time;
            public TextView tv_content;
            public FrameLayout fl_checkbox;
            public LinearLayout ll_checkbox;
            public CheckBox cb_delete;
        }

        /**
         * Clicking the row area flips the checkbox, then copies the new state into the record's
         * isSelect and updates deleteCount and the button label.
         */
        class MyCheckOnClickListener implements View.OnClickListener {
            CheckBox cb_delete;
            int position;

            public MyCheckOnClickListener(CheckBox cb_delete, int position) {
                this.cb_delete = cb_delete;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                cb_delete.setChecked(!cb_delete.isChecked());

                boolean isChecked = cb_delete.isChecked();

                if (isChecked) {
                    data.get(position).setIsSelect("1");
                    deleteCount++;
                    btn_delete.setText("删除(" + deleteCount + ")");
                } else {
                    data.get(position).setIsSelect("0");

                    // The count is kept from dropping below zero. At zero the label shows no
                    // number.
                    if (deleteCount == 0) {
                        btn_delete.setText("删除");
                    } else {
                        deleteCount--;
                        btn_delete.setText("删除(" + deleteCount + ")");
                    }

                }

            }
        }  

        /**
         * Returning true consumes the long press, so no item click follows it.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {

            showDeleteDialog(position);

            return true;
        }

        /**
         * Single-row delete that works on the position pressed, independent of the checkbox
         * selection.
         */
        private void showDeleteDialog(final int position) {

            View dialogView = ((Activity) mContext).getLayoutInflater()
                    .inflate(R.layout.dialog_listviewitem_delete, null);

            Button btn_cancel = (Button) dialogView
                    .findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
            final MyDialog dialong = new MyDialog(mContext, R.style.myDialog,
                    dialogView);
            dialong.show();

            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialong.dismiss();

                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialong.dismiss();

                    // The position is checked again because the list may have changed while the
                    // dialog was open.
                    if (data != null && data.size() > position) {
                        boolean deleResult = deleteHistory(data.get(position));

                        if (deleResult) {
                            App.ToastShow(mContext, "删除成功");

                            // The row is removed from the list only after the database delete
                            // succeeded.
                            data.remove(position);
                            myBaseAdapater.notifyDataSetChanged();
                        } else {
                            App.ToastShow(mContext, "删除失败");
                        }

                    }

                }
            });

        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Opens the result screen with a "home" marker and the tapped record as a Serializable
            // extra.
            Intent intent = new Intent(mContext, ResultScanActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("home", "flag");
            bundle.putSerializable(HISTORY_WORD_BUNDLE, data.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * collectionHistory and saveHistory do nothing in this screen and return false.
     */
    @Override
    public boolean collectionHistory() {
        return false;
    }

    @Override
    public boolean cancelCollection() {
        // Leaves edit mode and hides the delete bar.
        isEdit = false;
        ll_delete.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean editHistory() {
        // Enters edit mode. Rows show their checkboxes the next time they are drawn.
        isEdit = true;
        ll_delete.setVisibility(View.VISIBLE);
        
        return false;
    }

    @Override
    public boolean saveHistory() {
        return false;
    }

    /**
     * Unregisters the receiver that onCreateView registered once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadCast();
    }

    /**
     * Becomes non-null on registration. The null check in onCreateView relies on this to register
     * only once.
     */
    private MyBroadCast myBroadCast;

    /***
     * 注册广播
     */
    private void registerBroadCast() {
        // Registered on the host activity, so it keeps listening while the fragment's view is
        // rebuilt.
        myBroadCast = new MyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cylanor.refreshdata");
        getActivity().registerReceiver(myBroadCast, filter);
    }

    /**
     * 取消广播
     */
    private void unregisterBroadCast() {
        if (myBroadCast != null) {
            getActivity().unregisterReceiver(myBroadCast);
        }
    }

    // 自定义广播类
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Asks the list to run a pull-down refresh, which leads to the reload from page 0 in
            // onPullDownToRefresh.
            if (mPullListView != null) {
                mPullListView.doPullRefreshing(true, 500);
            }
        }
    }
}
