package com.zalbetix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbetix.ui.PicInfoActivity;
import com.palmtrends.baseview.ImageDetailViewPager;
import com.palmtrends.loadimage.ImageWorker;
import com.palmtrends.loadimage.Utils;
import com.palmtrends.wb.R;
import com.palmtrends.zoom.GestureImageView;

/**
 * This fragment will populate the children of the ViewPager.
 */
public class PicDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "resId";
	private String mImageUrl;
	private GestureImageView mImageView;
	private ImageDetailViewPager mPager;
	private PicInfoActivity mActivity;
	private ImageWorker mImageWorker;

	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * address.
	 * 
	 * @param imageUrl
	 *            The image address to load
	 * @return A new instance of PicDetailFragment with imageUrl extras
	 */
	public static PicDetailFragment newInstance(String imageUrl,ImageDetailViewPager pager,PicInfoActivity activity) {
		// Pager and activity pass through the constructor; only the image address goes into the
		// arguments Bundle.
		final PicDetailFragment f = new PicDetailFragment(pager,activity);
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	/** Used by the framework when it re-creates the fragment; onCreateView then takes both from the host. */
	public PicDetailFragment() {
	}

	/**
	 * Keeps the pager and the activity that receives page change callbacks.
	 */
	public PicDetailFragment(ImageDetailViewPager pager,PicInfoActivity activity) {
		super();
		mPager=pager;
		mActivity=activity;
	}

	/**
	 * Populate image address from extra, use the convenience factory method
	 * {@link #newInstance} to create this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the image key is an empty string.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
	}

	/**
	 * Inflate view and locate image view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
		mImageView = (GestureImageView) v.findViewById(R.id.imageView);
		if (mActivity == null && getActivity() instanceof PicInfoActivity) {
			mActivity = (PicInfoActivity) getActivity();
			mPager = (ImageDetailViewPager) mActivity.findViewById(R.id.pic_pager);
		}
		mImageView.setViewPager(mPager);
		mImageView.setOnPageChangeCallback(mActivity);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Images load only in a PicInfoActivity host, through its shared static worker.
		if (PicInfoActivity.class.isInstance(getActivity())) {
			mImageWorker=PicInfoActivity.mImageWorker;
			mImageWorker.loadImage(mImageUrl, mImageView);
		}

		// Pass clicks on the ImageView to the parent activity to handle
		if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	/**
	 * Cancels any pending load for this view before clearing it; mImageView is null afterwards, so
	 * this must be the last use.
	 */
	public void cancelWork(){
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView=null;
	}
}
