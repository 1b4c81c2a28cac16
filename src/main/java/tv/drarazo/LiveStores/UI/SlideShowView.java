/*
 * Runs an ad carousel: the constructor fetches the ad list over HTTP and starts a timer that
 * advances the pager. When the reply arrives, the layout is inflated with one ImageView page and
 * one indicator dot per ad, and each image is loaded from its URL when its page is created. A
 * background executor computes the next index and posts a message, and the handler moves the
 * ViewPager on the thread that built the view. The page listener keeps currentItem, the dots and
 * the title in step with the visible page and wraps past either end after a drag. The timer stops
 * on detach and restarts on reattach.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.AdInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.R;
import tv.drarazo.LiveStores.Util.Xml.AdListHandler;

public class SlideShowView extends FrameLayout {
	private Context context;
	
	//装载点view的list 
	private List<View> dotViewsList;
	
	// 轮播图片view的list
	private List<ImageView> imageViewsList;
	
	private ViewPager viewPager;
	
	// 图片滚动当前图片下标
	private int currentItem = 0;

	/**
	 * Created in startPlay. Because a shut-down executor cannot be reused, onDetachedFromWindow
	 * shuts it down and startPlay replaces it on reattach.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	
	//是否开始自动切换图片
	private static final boolean isAutoPlay=true;
	
	//图片加载器
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	//图片信息
	private ArrayList<AdInfo> adInfos = null;
	private TextView tvSlideTitle;
	
	public SlideShowView(Context context) {
		this(context,null);
	}
	
	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// 初始化图片资源
		initData();
		//开始轮播效果
		startPlay();
	}

	/** 
	 * 开始轮播图切换
	 */
	private void startPlay() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first switch fires one second after start and then every five seconds, on the
		// executor's own thread.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 5,TimeUnit.SECONDS);
	}

	/**
	 * The timer stops while the view is detached and starts again when it is attached once more.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This check keeps a running executor, such as the one the constructor started, from being
		// replaced by a second one.
		if (scheduledExecutorService.isShutdown())
			startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		scheduledExecutorService.shutdown();
		super.onDetachedFromWindow();
	}
	
	/**
	 * 获取到广告列表
	 */
	private void initData() 
	{ 
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Fetches the mobile index ads; on success the reply is parsed and initUI builds the pages
		// from it.
		String urlString = ConfigInfo.Link_Base + "PowerClient.aspx?action=GetAdList&category=mobileIndex";
		asyncHttpClient.get(urlString, textCallback);
	}

	TextHttpResponseHandler textCallback = new TextHttpResponseHandler()
	{
	    @Override
	    public void onFailure(int statusCode, Header[] headers, String responseString,
	            Throwable throwable) 
	    {
	    	// On failure nothing is built, so the view stays empty and the timer task keeps
	    	// returning early.
	    	LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers,String responseString) 
	    {
	    	//文本
	    	adInfos  = AdListHandler.GetAdListForXml(responseString);
	    	
	    	initUI(context);
		}
	};
	
	/**
	 * 初始化元素
	 * @param context
	 */
	private void initUI(Context context) {
		// With no ads, the layout is never inflated and viewPager stays null.
		if (adInfos == null || adInfos.size() == 0)
			return;
		LayoutInflater.from(context).inflate(R.layout.uc_slideshowview, this, true);

		//标题
		tvSlideTitle = (TextView)findViewById(R.id.tvSlideTitle);
		
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		// Any existing dots are removed before one dot per ad is added.
		dotLayout.removeAllViews();
		
		// 热点个数与图片特殊相等
		for (int i = 0; i < adInfos.size(); i++) {
			// Each ad's image URL is kept in the view's tag and loaded only when the pager
			// instantiates that page.
			ImageView view =  new ImageView(context);
			// 设置tag，用于加载网络图片
			view.setTag(adInfos.get(i).getAdImage());
			
			//第一张图片，默认设置缺省图片
			if (i == 0){
				// The first page shows a bundled drawable at once, and the title starts at the
				// first ad's.
				imageLoader.displayImage("drawable://" + R.drawable.girls, view,LoadImageOptions.getLocalImageOptions());
				tvSlideTitle.setText(adInfos.get(i).getAdTitle());
			}
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewsList.add(view);

			//图标
			ImageView dotView =  new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			// The first dot starts highlighted to match page 0.
			dotView.setBackgroundResource(i == 0 ? R.drawable.dot_current : R.drawable.dot);
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		myPagerAdapter.notifyDataSetChanged();
	}


	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Nothing is removed from the container here, so pages once added stay inside the pager.
		 */
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				// Any exception from loading or adding the view is swallowed, and the same
				// ImageView is still returned as the page object.
				ImageView imageView = imageViewsList.get(position);
				// 使用此view的tag来加载图片
				imageLoader.displayImage(imageView.getTag()+"", imageView,LoadImageOptions.getHttpImageOptions());// 异步加载图片
				((ViewPager) container).addView(imageViewsList.get(position));
			} catch (Exception e) {
			}
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Page objects are the ImageViews themselves, so an identity check decides the match.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Shadows the class constant. Here it records whether the last scroll reached SETTLING,
		 * which tells a real page change apart from a drag that could not move the pager.
		 */
		boolean isAutoPlay = false;

		@Override
		//ViewPager 滚动状态改变时调用
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) 
				{
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// ViewPager 滚动结束时触发
		public void onPageSelected(int position) 
		{
			// Storing the position lets the timer continue from the page the user chose.
			currentItem = position;
			for (int i = 0; i < dotViewsList.size(); i++)
			{
				if (i == position)
				{
					dotViewsList.get(position).setBackgroundResource(R.drawable.dot_current);
					//更新标题
					tvSlideTitle.setText(adInfos.get(i).getAdTitle());
				} 
				else 
				{
					dotViewsList.get(i).setBackgroundResource(R.drawable.dot);
				}
			}
		}
	}

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// 广告尚未加载完成时跳过本次切换
			if (viewPager == null || imageViewsList.isEmpty())
				return;
			// The index is advanced under a lock on the pager, and then a message hands the actual
			// move to the handler.
			synchronized (viewPager) {
				// Wraps back to the start: with 3 images, index 2 becomes (2 + 1) % 3 = 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * 接收子线程传递过来的数据
	 * 
	 */	
	private Handler handler = new Handler() {
		// The handler is bound to the looper of the thread that constructed the view, so
		// setCurrentItem runs there and not on the executor thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}
	};


}
