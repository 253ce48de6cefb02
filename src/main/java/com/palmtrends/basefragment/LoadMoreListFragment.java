package com.palmtrends.basefragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.citycommercialarea.R;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A list loaded page by page (mLength rows a page). Page 0 comes first from getDataFromDB (shown
 * when not empty), then from getDataFromNet; a footer loads the next page when tapped or scrolled
 * to. Loading runs on background threads; results are applied on the main thread. Each (re)load of
 * page 0 starts a new generation, and results of older generations are dropped.
 * mHandler messages: 1004 = the load failed (toast), 1007 = no (more) data.
 */
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {
	public Context mContext;
	public ListView mListview;
	public ListAdapter mlistAdapter;
	public View mLoading;
	public View mMain_layout;
	public TextView mNodata;
	/** The layout holding ListView @id/listview, @id/loading and TextView @id/nodata. */
	public int layout_id = R.layout.list_loadmoresinglerlist;
	public int nodata_tip = R.string.no_data;
	/** When true, the first row of page 0 is shown as the list header (getListHeadview). */
	public boolean isShowAD = false;
	public FrameLayout.LayoutParams mHead_Layout;
	public LinearLayout.LayoutParams mIcon_Layout;
	public int mLength = 20;

	View mFooter;
	TextView mFooterText;
	View mHeadView;
	T mHeadItem;
	int mPage;
	boolean mHasMore;
	boolean mLoadingMore;
	final AtomicInteger mGeneration = new AtomicInteger();

	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1004:
				if (mLoading != null) {
					mLoading.setVisibility(View.GONE);
				}
				Utils.showToast(R.string.network_error);
				break;
			case 1007:
				if (mLoading != null) {
					mLoading.setVisibility(View.GONE);
				}
				if (mlistAdapter != null) {
					mHasMore = false;
					showFooter(false);
					if (mlistAdapter.datas.isEmpty()) {
						showNodata(true);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/** The rows of the list (the header row of isShowAD is not among them). */
	public class ListAdapter extends BaseAdapter {
		public List<T> datas = new ArrayList<T>();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		if (mMain_layout != null) {
			// view made before (the fragment was detached and attached again): reuse it
			ViewParent p = mMain_layout.getParent();
			if (p instanceof ViewGroup) {
				((ViewGroup) p).removeView(mMain_layout);
			}
			return mMain_layout;
		}
		mMain_layout = inflater.inflate(layout_id, container, false);
		mListview = (ListView) mMain_layout.findViewById(R.id.listview);
		mLoading = mMain_layout.findViewById(R.id.loading);
		mNodata = (TextView) mMain_layout.findViewById(R.id.nodata);

		mFooter = inflater.inflate(R.layout.list_footer, mListview, false);
		mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		mFooterText.setVisibility(View.GONE);
		mListview.addFooterView(mFooter, null, false);
		mlistAdapter = new ListAdapter();
		mListview.setAdapter(mlistAdapter);
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mHasMore && !mLoadingMore && !mlistAdapter.datas.isEmpty() && visibleItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});

		findView();
		addListener();
		startFirstLoad();
		return mMain_layout;
	}

	/** Subclasses look up their views here (mMain_layout, mListview are set). */
	public void findView() {
	}

	/** Sets the row click listener: a row tap calls dealClick. */
	public void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListview.getHeaderViewsCount();
				if (index >= 0 && index < mlistAdapter.datas.size()) {
					dealClick(mlistAdapter.datas.get(index), index);
				} else if (index < 0 && view == mHeadView && mHeadItem != null) {
					dealClick(mHeadItem, -1);
				}
			}
		});
	}

	public abstract View getListItemview(View view, T item, int position);

	/** The header view for the first row of page 0 when isShowAD (null = no header). */
	public View getListHeadview(T item) {
		return null;
	}

	public View getListHeadview(Object obj, int type) {
		return null;
	}

	/** A row tap; position is the index in mlistAdapter.datas (-1 for the header row). */
	public boolean dealClick(T item, int position) {
		return false;
	}

	/** The cached page: the JSON stored for type + page, parsed by parseJson; null when none. */
	public Data getDataFromDB(String type, int page, int count, String parttype) throws Exception {
		String json = DNDataSource.list_FromDB(type, page, count, parttype);
		if (json == null || json.length() == 0 || "null".equals(json)) {
			return null;
		}
		return parseJson(json);
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype)
			throws Exception {
		return null;
	}

	public Data parseJson(String json) throws Exception {
		return new Data();
	}

	/** Loads page 0 again from the net. Blocks the calling (background) thread while loading. */
	public void reFlush() {
		final int gen = mGeneration.incrementAndGet();
		mHandler.post(new Runnable() {
			public void run() {
				if (gen == mGeneration.get() && mLoading != null) {
					mLoading.setVisibility(View.VISIBLE);
				}
			}
		});
		loadPage(gen, 0, true);
	}

	/** Shows the loading view and reloads page 0 on a new thread. Call on the main thread. */
	public void onRefresh() {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				reFlush();
			}
		}.start();
	}

	void startFirstLoad() {
		final int gen = mGeneration.incrementAndGet();
		mLoading.setVisibility(View.VISIBLE);
		showNodata(false);
		new Thread() {
			@Override
			public void run() {
				try {
					Data d = getDataFromDB(mOldtype, 0, mLength, mParttype);
					if (d != null && d.list != null && !d.list.isEmpty()) {
						postApply(gen, d, 0, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadPage(gen, 0, true);
			}
		}.start();
	}

	void loadMore() {
		if (mLoadingMore || !mHasMore || mListview == null) {
			return;
		}
		mLoadingMore = true;
		mFooterText.setText(R.string.lib_loading_more);
		final int gen = mGeneration.get();
		final int page = mPage + 1;
		new Thread() {
			@Override
			public void run() {
				loadPage(gen, page, false);
			}
		}.start();
	}

	/** Background part of a load: fetch, then hand the result to the main thread. */
	void loadPage(final int gen, int page, boolean isfirst) {
		try {
			Data d = getDataFromNet("", mOldtype, page, mLength, isfirst, mParttype);
			postApply(gen, d, page, true);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				public void run() {
					if (gen == mGeneration.get() && mListview != null) {
						mLoadingMore = false;
						mFooterText.setText(R.string.lib_load_more);
					}
				}
			});
			mHandler.sendEmptyMessage(1004);
		}
	}

	void postApply(final int gen, final Data data, final int page, final boolean fromNet) {
		mHandler.post(new Runnable() {
			public void run() {
				apply(gen, data, page, fromNet);
			}
		});
	}

	@SuppressWarnings("unchecked")
	void apply(int gen, Data data, int page, boolean fromNet) {
		if (gen != mGeneration.get() || mListview == null) {
			return;
		}
		List<T> rows = new ArrayList<T>();
		if (data != null && data.list != null) {
			rows.addAll(data.list);
		}
		int got = rows.size();
		if (fromNet) {
			mLoading.setVisibility(View.GONE);
		}
		if (page == 0) {
			T head = null;
			if (isShowAD && !rows.isEmpty()) {
				head = rows.remove(0);
			}
			setHead(head);
			mlistAdapter.datas.clear();
			mlistAdapter.datas.addAll(rows);
			mPage = 0;
			showNodata(fromNet && got == 0);
		} else {
			mlistAdapter.datas.addAll(rows);
			mPage = page;
		}
		mLoadingMore = false;
		// the page from the database never offers more: the net page 0 decides
		mHasMore = fromNet && got >= mLength;
		showFooter(mHasMore);
		mlistAdapter.notifyDataSetChanged();
	}

	void setHead(T head) {
		View v = head == null ? null : getListHeadview(head);
		if (mHeadView != null && mHeadView != v) {
			mListview.removeHeaderView(mHeadView);
			mHeadView = null;
		}
		if (v != null && mHeadView == null) {
			ViewParent p = v.getParent();
			if (p instanceof ViewGroup) {
				((ViewGroup) p).removeView(v);
			}
			mListview.addHeaderView(v);
			mHeadView = v;
		}
		mHeadItem = v == null ? null : head;
	}

	void showFooter(boolean show) {
		if (mFooterText != null) {
			mFooterText.setText(R.string.lib_load_more);
			mFooterText.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	void showNodata(boolean show) {
		if (mNodata == null) {
			return;
		}
		if (show) {
			mNodata.setText(nodata_tip);
			mNodata.setVisibility(View.VISIBLE);
		} else {
			mNodata.setVisibility(View.GONE);
		}
	}
}
