/*
 * Shows one ranking list, chosen by the integer given to newInstance, inside a pull-to-refresh
 * list that is created in code and added to ll_content. newInstance stores that integer in the
 * arguments, onCreate copies it into type, and every refresh runs GetDataTask. GetDataTask fetches
 * the ranking for type in the background, then either installs a fresh MyAdapter or shows the
 * empty view. Each load reports that no more data exists, so pulling up just reloads the same
 * list. MyAdapter colours the top three rows and opens an encyclopedia page for the tapped name.
 */
package com.cylanor.txsb.frg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanor.txsb.R;
import com.cylanor.txsb.bean.ResutlBean;
import com.cylanor.txsb.ui.WebViewActivity;
import com.cylanor.txsb.util.HttpMyRequst;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeox.widget.listview.PullToRefreshBase;
import com.umeox.widget.listview.PullToRefreshListView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 全部排行
 * 
 */
public class FrgPHBitem extends Fragment implements View.OnClickListener {
	View rootView;
	PullToRefreshListView mPullListView;
	ProgressDialog pb;

	private static final String ARG_POSITION_TYPE = "zpositionb_type";
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private Context mContext;
	@ViewInject(R.id.ll_content)
	private LinearLayout ll_content;
	@ViewInject(R.id.ll_nodata)
	private LinearLayout ll_nodata;
	private ArrayList<ResutlBean> mList;
	private int type = 1;

	public static FrgPHBitem newInstance(int position) {
		FrgPHBitem f = new FrgPHBitem();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION_TYPE, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here, so the fragment has to be built through newInstance.
		type = getArguments().getInt(ARG_POSITION_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The view is cached, so the list widget is created and the first load is requested only
		// once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frg_paihang, null);
			// Fills the @ViewInject fields and binds the @OnClick method against rootView, so
			// ll_content and ll_nodata can be used only after this call.
			ViewUtils.inject(this, rootView);
			mPullListView = new PullToRefreshListView(mContext);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			ll_content.addView(mPullListView, rlp);
			initListView();
			// Requests the first refresh, with 500 as the delay argument; the data itself is
			// loaded by the refresh listener installed in initListView.
			mPullListView.doPullRefreshing(true, 500);
		}
		// An Android view can have only one parent, so a cached rootView is detached from its old
		// container before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Only the first GetDataTask hides the list until a result arrives; later refreshes leave the
	 * current list on screen while loading.
	 */
	private boolean isFirstLoad = true;

	private void initListView() {
		// 设置滑动到最底部的不可加载更多数据模式
		mPullListView.setPullLoadEnabled(false);
		// 设置滑动到最底部的可以自动加载更多数据模式
		mPullListView.setScrollLoadEnabled(true);

		mListView = mPullListView.getRefreshableView();
		Drawable dw = getResources().getDrawable(R.drawable.listview_line);
		mListView.setDivider(dw);
		mListView.setVerticalScrollBarEnabled(false);
		// Pull-down and pull-up both run the same full reload, since GetDataTask takes no page
		// offset.
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						new GetDataTask(mPullListView)
								.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						new GetDataTask(mPullListView)
								.execute();
					}
				});

		setLastUpdateTime();
	}

	/**
	 * 停止下拉刷新和上拉加载更多的滚动 hasMoreData - 是否还有更多数据？这时在“上拉加载更多”时，显示没有更多数据信息.
	 */
	private void stopRefresh(boolean hasMoreData) {
		// The adapter may not exist yet when a load returned nothing, so it is notified only if
		// present.
		if (mMyAdapter != null)
			mMyAdapter.notifyDataSetChanged();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private void setLastUpdateTime() {
		// 获取系统当前时间并将它存储为上一次更新时间
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label rather than a formatted epoch moment.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Each run fetches the whole list for the fragment's type and replaces the adapter; the list
	 * it is given is the one whose visibility and refresh state it updates.
	 */
	public class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<ResutlBean>> {

		// 用于完成下拉刷新任务
		private PullToRefreshListView mPullRefreshListView;

		public GetDataTask(PullToRefreshListView listview) {
			mPullRefreshListView = listview;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstLoad) {
				mPullRefreshListView.setVisibility(View.GONE);
				isFirstLoad = false;
			}
		}

		@Override
		protected ArrayList<ResutlBean> doInBackground(Void... params) {
			// Runs off the main thread, with type choosing which ranking the request returns.
			return HttpMyRequst.getPaiHangB(type);
		}

		@Override
		protected void onPostExecute(ArrayList<ResutlBean> result) {

			super.onPostExecute(result);

			// A non-empty result gets a new adapter, which also becomes the item-click listener.
			// An empty one hides the list and shows ll_nodata as a tap-to-retry view.
			if (result.size() > 0) {
				mPullRefreshListView.setVisibility(View.VISIBLE);
				ll_nodata.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mMyAdapter = new MyAdapter(result, getActivity());
				mListView.setAdapter(mMyAdapter);
				mListView.setOnItemClickListener(mMyAdapter);
				mPullListView.setHasMoreData(false);
			} else {
				ll_nodata.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}

			// Called in both branches so the refresh indicator always stops and the timestamp
			// label is updated.
			stopRefresh(false);
		}

	}

	/**
	 * Tapping the empty view shows the list again and requests a fresh refresh, which reruns
	 * GetDataTask.
	 */
	@OnClick(R.id.ll_nodata)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nodata:
			mListView.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
			mPullListView.doPullRefreshing(true, 500);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		ArrayList<ResutlBean> list;
		Context ctx;

		public MyAdapter(ArrayList<ResutlBean> list, Context ctx) {
			super();
			this.list = list;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder v;
			if (convertView == null) {
				v = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.frg_phb_listviewitem, null);
				v.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				v.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
				v.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			// Colours are reset on every bind because convertView is recycled. Without the final
			// else, a reused row from the top three would keep its colour further down.
			if (position == 0) {
				v.tv_score.setTextColor(Color.RED);
				v.tv_year.setTextColor(Color.RED);
				v.tv_name.setTextColor(Color.RED);
			} else if (position == 1) {
				v.tv_score.setTextColor(Color.rgb(230, 104, 2));
				v.tv_year.setTextColor(Color.rgb(230, 104, 2));
				v.tv_name.setTextColor(Color.rgb(230, 104, 2));
			} else if (position == 2) {
				v.tv_score.setTextColor(Color.rgb(13, 2, 230));
				v.tv_year.setTextColor(Color.rgb(13, 2, 230));
				v.tv_name.setTextColor(Color.rgb(13, 2, 230));
			} else {
				v.tv_score.setTextColor(Color.rgb(59, 60, 60));
				v.tv_year.setTextColor(Color.rgb(59, 60, 60));
				v.tv_name.setTextColor(Color.rgb(59, 60, 60));
			}

			ResutlBean item = list.get(position);

			// The middle column depends on the item type: 2 shows the year, 4 shows calories with
			// a suffix, and any other type shows nothing.
			if (item.getType() == 2) {
				v.tv_year.setText(item.getYear());
			} else if (item.getType() == 4) {
				v.tv_year.setText(item.getCalorie() + "(卡)");
			} else {
				v.tv_year.setText("");
			}
			v.tv_score.setText(item.getCount() + "次");
			v.tv_name.setText(item.getName().trim());
			return convertView;
		}

		class ViewHolder {
			public TextView tv_name, tv_year, tv_score;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			// The name is trimmed and URL-encoded so spaces and non-ASCII characters form a valid
			// path segment of the item URL.
			String urlnamestr = URLEncoder.encode(list.get(position).getName()
					.trim());
			intent.putExtra("url", "https://baike.baidu.com/item/"
					+ urlnamestr);
			intent.putExtra("title", list.get(position).getName());
			startActivity(intent);
		}
	}
}
