/*
 * Shows one page of places in a grid. onCreate reads the page and type back from the fragment
 * arguments, sets StrictMode policies and builds the image fetcher. onActivityCreated wires item
 * clicks and starts DownloadVodInfo on a url built from the page and type. The task shows a
 * loading dialog, downloads the body off the main thread with getHtmlContent and parses it into
 * placeInfos with JsonDeal. It then hands that same list to a new MyAdapter, so a grid position
 * always indexes the PlaceInfo that a click sends to DetailActivity. The lifecycle runs onCreate
 * before onActivityCreated, so mImageFetcher exists before the task can finish.
 */
package com.example.recommend_system_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.recommend_system.DetailActivity;
import com.example.recommend_system.R;
import com.example.recommend_system_custom.MyProgressBar;
import com.example.recommend_system_custom.PlaceInfo;
import com.example.recommend_system_custom.UsefulStringMethods;
import com.zb.secondary_market.imagecache.ImageCache;
import com.zb.secondary_market.imagecache.ImageFetcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Customer_Management extends Fragment {

	/** 变量、常量的声明  */
	private static String TAG = "Fragment_Customer_Management";
	/** 用于id对应于图片，和名字缓存 */
	private List<PlaceInfo> placeInfos = new ArrayList<PlaceInfo>();
	private List<String> nameList = new ArrayList<String>();
	private List<String> idList = new ArrayList<String>();
	private List<String> infoList = new ArrayList<String>();
	private List<String> scoreList = new ArrayList<String>();
	private List<String> urlList = new ArrayList<String>();
	private GridView gridView;										//展示景区列表的gridView
	private DownloadVodInfo mtaskDownloadVodInfo;					//异步任务，下载json，解析json，创建adapter
	private Dialog loadingDialog = null;							//加载圈圈
	private Activity fragmentActivity;								//fragment所在的Activity
	private View mParent;											//父view
	private int screenHeight;										//窗口的高度
	private int screenWidth;										//窗口的宽度
	/**
	 * The four-argument constructor copies this into the arguments, and onCreate reads it back
	 * from them, so the value survives when Android re-creates the fragment through the
	 * no-argument constructor.
	 */
	private int page;												//请求的页码
	private String typeString;										//第二个Key，进行调用数据

	/** Used by Android when it re-creates the fragment; page and type then come from the arguments. */
	public Fragment_Customer_Management() {
	}

	/**
	 * Writes page and type both to fields and to the arguments Bundle; onCreate then overwrites
	 * the fields from the Bundle, so the Bundle is what counts. Width and height go only into
	 * fields and are not restored on re-creation.
	 */
	public Fragment_Customer_Management(int CurrentPage, String typeString,  int mWeidth, int mHeight){

		this.page = CurrentPage;
		this.screenHeight = mHeight;
		this.screenWidth = mWeidth;
		this.typeString = typeString;
		Bundle args = new Bundle();
		args.putInt("page", CurrentPage);
		args.putString("typeString", typeString);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 针对图片的热加载进行初始化 ImageCache
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only when a Bundle was set; the four-argument constructor
		// always sets one.
		page = getArguments().getInt("page");
		typeString = getArguments().getString("typeString");
		System.out.println("testtest");
		// These policies cover the calling main thread and the whole process, not just this
		// fragment. Disk and network access on the main thread is logged, and because of
		// penaltyDeath a leaked SQLite object ends the process.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites()
					.detectNetwork()   // or .detectAll() for all detectable problems
					.penaltyLog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.penaltyLog()
					.penaltyDeath()
					.build());
		}
		/** 针对图片热加载缓存用的（如果没有采用这种热加载，则可以删除这些代码） */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		// The fetcher is created here so that it is ready by the time onPostExecute passes it to
		// MyAdapter; the cache directory name comes from IMAGE_CACHE_DIR.
		mImageFetcher = new ImageFetcher(getActivity(), 500);
		mImageFetcher.setLoadingImage(R.drawable.load_failed);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);                           //以默认的方式进行加载，而不是热加载
	}

	/**
	 * 加载布局文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the view is not attached here; the fragment manager adds
		// it to the container itself.
		return inflater.inflate(R.layout.fragment_views, null);
	}

	/**
	 * 初始化gridView，点击条目时跳转到DetailActivity，并启动数据下载的异步任务
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/** 进行对象的初始化 */
		fragmentActivity = getActivity();
		// getView() is set by now because onCreateView returned the inflated layout before this
		// callback.
		mParent = getView();
		/** 对gridView的条目点击进行响应 */
		gridView = (GridView)mParent.findViewById(R.id.fragment_views_gridView);
		// The position indexes placeInfos directly, which holds because the adapter wraps that
		// same list instance.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				/** Extras数据设置 */
				intent.putExtra("name", placeInfos.get(position).getNameString());
				intent.putExtra("url", placeInfos.get(position).getUrlString());
				intent.putExtra("info", placeInfos.get(position).getInfoString());
				intent.putExtra("score", placeInfos.get(position).getScoreString());
				intent.putExtra("id",   placeInfos.get(position).getiDString());
				/** 跳转到详情页面 */
				intent.setClass(fragmentActivity, DetailActivity.class);
				startActivity(intent);
			}
		});

		/** 异步任务进行执行 */
		mtaskDownloadVodInfo = new DownloadVodInfo();
		// For example, typeString "hot" and page 2 give the base url followed by "/hot?page=2".
		// Each run of this callback starts a new task.
		mtaskDownloadVodInfo.execute(UsefulStringMethods.urlString + "/" + typeString + "?page=" + page);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread;
	 * the result passed between them is the fragment's own placeInfos list.
	 */
	public class DownloadVodInfo extends AsyncTask<String, Void ,List<PlaceInfo>>{

		/** 开启异步任务之前，显示转圈圈 */
		@Override
		protected void onPreExecute() {
			/** 转圈圈显示，并禁用显示框周围的操作 */
			loadingDialog = MyProgressBar.createLoadingDialog(fragmentActivity, "");
			// Touches outside the dialog do not close it, so it stays up until onPostExecute
			// dismisses it.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}

		/** 对网络数据进行下载，解析出需要用到的数据 */
		@Override
		protected List<PlaceInfo> doInBackground(String... params) {
			System.out.println("doInBackGround");
			String jsonContent = "";
			// A failed download comes back as "", and the check below treats that the same as an
			// empty reply: only bodies other than "", "[]" and "null" reach JsonDeal.
			try {
				/** 对网络数据进行下载 */
				jsonContent = getHtmlContent(params[0], "utf-8");
				/** 对已经下载好的数据进行解析 */
				if (!(jsonContent.equals("") || jsonContent.equals("[]") || jsonContent.equals("null"))) {		//对下载数据的解析
					JsonDeal(jsonContent);
				} else {
					Toast.makeText(fragmentActivity, "请求数据为空", Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
			}
			// Returns the field itself, which is set at declaration and never reassigned, so
			// onPostExecute's null check always passes and the size check decides. A parse that
			// fails partway keeps the entries added before the failure.
			return placeInfos;
		}

		/** 结束异步任务以后，关闭掉转圈圈的AlertDialog */
		@Override
		protected void onPostExecute(List<PlaceInfo> placeInfos) {
			loadingDialog.dismiss();                           //转圈圈结束，并取消掉
			if(placeInfos != null) {                          //查询不为空的时候运行
				// Zero entries, whether from an empty reply or a failed parse, lead to the toast
				// instead of an adapter.
				if(placeInfos.size() !=0) {
					gridView.setAdapter(new MyAdapter(mImageFetcher, placeInfos, fragmentActivity));
				}else{
					Toast.makeText(fragmentActivity, "请求数据为空", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Binds each PlaceInfo to one grid cell that shows its name and image; it keeps a reference to
	 * the list it is given, not a copy.
	 */
	class MyAdapter extends BaseAdapter{

		Activity mActivity;
		private List<PlaceInfo> placeInfos;
		private ImageFetcher mImageFetcher;

		public MyAdapter(ImageFetcher mImageFetcher, List<PlaceInfo> placeInfos, Activity activity) {
			this.mActivity = activity;
			this.placeInfos = placeInfos;
			this.mImageFetcher = mImageFetcher;
		}

		@Override
		public int getCount(){
			return placeInfos.size();
		}

		@Override
		public Object getItem(int position){
			// Items are not exposed here; the click listener reads placeInfos by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Negative positions map to id 0 and others keep their value, e.g. position 3 gives id
			// 3.
			return position < 0 ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh item view is inflated on every call without reusing convertView; parent
			// supplies layout params only, since attachToRoot is false.
			View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_items, parent, false);
			final TextView view_text = (TextView) view.findViewById(R.id.fragment_items_ll_tv);
			final ImageView image = (ImageView) view.findViewById(R.id.fragment_items_ll_image);
			view_text.setText(placeInfos.get(position).getNameString());
			Log.v("imageUrl = ", placeInfos.get(position).getUrlString());
			// The url and the target ImageView go to mImageFetcher, which onCreate set up with
			// load_failed as its loading image.
			mImageFetcher.loadImage(placeInfos.get(position).getUrlString(), image);
			return view;
		}
	}


	/**************************** 用于产生景区list (获取网络数据原来的) */
	public static String getHtmlContent(String urlString, String encode) {
		// Reads the whole response body as text in the given charset. readLine strips line breaks,
		// so lines are joined with nothing between them: the lines {"page": and []} come back as
		// {"page":[]}.
		URL url = null;
		HttpURLConnection con = null;
		String s = "";
		StringBuffer sb = new StringBuffer();
		try {
			url = new URL(urlString);
			try {
				con = (HttpURLConnection) url.openConnection();
				// Each timeout is 60 * 1000 = 60000 ms, so connecting and a stalled read can each
				// take up to a minute.
				con.setConnectTimeout(60 * 1000);
				con.setReadTimeout(60 * 1000);
				InputStream inStr = con.getInputStream();
				InputStreamReader istreamReader = new InputStreamReader(inStr,
						encode);
				BufferedReader buffStr = new BufferedReader(istreamReader);
				while ((s = buffStr.readLine()) != null) {
					sb.append(s);
				}
				inStr.close();
			} catch (Exception e) {
				// Any failure after the url parses returns "", including a 4xx or 5xx status,
				// which makes getInputStream throw; callers cannot tell this from an empty body.
				e.printStackTrace();
				System.out.println("error: " + url.toString());
				return "";
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("error: " + urlString);
			return "";
		} finally {
			/** 连接未能建立时 con 为 null */
			if (con != null) {
				con.disconnect();
			}
		}
		// Reached only when the whole body was read; the finally block has already disconnected.
		return sb.toString();
	}

	/************** 以上用于景区网络数据下载 */

	/******************************************* 用于json数据解析(针对景点推荐和附近景点的json数据) */
	public void JsonDeal(String jsonContent) {
		/** 留待异常机制处理 */
		try {
			// Expects a top-level object whose "page" member is an array of objects holding name,
			// ID, url, score and info. A missing key throws and the catch logs it, keeping earlier
			// entries: if the third element lacks "score", two entries remain.
			JSONObject jsonObject = new JSONObject(jsonContent);
			JSONArray content = jsonObject.getJSONArray("page");
			for (int i = 0; i < content.length(); i++) {
				/** 针对图片热加载和位置定位的一些数据-进行数组的保存 */
				JSONObject data =content.getJSONObject(i);
				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.setNameString(data.getString("name"));
				placeInfo.setiDString(data.getString("ID"));
				System.out.println("imageurl = " + data.getString("url"));
				placeInfo.setUrlString(data.getString("url"));
				placeInfo.setScoreString(data.getString("score"));
				placeInfo.setInfoString(data.getString("info"));
				// Appends to the fragment's list, which is not cleared first, so each parse adds
				// to what earlier parses left.
				placeInfos.add(placeInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 热加载图片用的ImageFetcher */
	private ImageFetcher mImageFetcher;
	/**
	 * Directory name that onCreate passes to ImageCacheParams for the image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs_high_travel";			//缓存图片路径名
}
