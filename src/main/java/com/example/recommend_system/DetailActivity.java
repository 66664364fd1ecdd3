/*
 * Shows one place's detail screen (name, image, a tab pane for the info or score text, and a
 * comment list loaded from a server) and lets the user post a comment. onCreate reads the nickname
 * from preferences and the place fields from the intent, builds the widgets, then runs
 * DownloadVodInfo, which fetches the comment JSON, parses it through JsonDeal into
 * placeDetailInfos, binds MyAdapter and shows the info tab. Posting runs DownloadVodInfo1, and a
 * "true" reply starts DownloadVodInfo_change, which reloads the list and swaps it into the
 * existing adapter. The tasks share loadingDialog: each onPreExecute that creates it runs before
 * any path that dismisses it, including Replace_fragment1.
 */
package com.example.recommend_system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.recommend_system_custom.MyProgressBar;
import com.example.recommend_system_custom.PlaceDetailInfo;
import com.example.recommend_system_custom.UsefulStringMethods;
import com.example.recommend_system_fragment.Fragment_Detail_Info;
import com.zb.secondary_market.imagecache.ImageCache;
import com.zb.secondary_market.imagecache.ImageFetcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both tabs, the comment button and the back header; init_Action
 * wires all four to this one onClick.
 */
public class DetailActivity extends FragmentActivity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, so any view registered here needs a matching case
		// or it falls to default and does nothing.
		switch (v.getId()) {
		case R.id.id_activity_gzhb_detail_title_rl1:
			finish();
			break;
		// Info tab: the pressed tab takes the title colour with white text and the other tab
		// reverts to white with black text, so exactly one tab looks selected.
		case R.id.detail_ll1:
			ll1.setBackgroundColor(getResources().getColor(
					R.color.weixin_title1));
			ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv1.setTextColor(getResources().getColor(R.color.white));
			tv2.setTextColor(getResources().getColor(R.color.black));
			// Replace_fragment1 also dismisses loadingDialog, which the first download task
			// created in onCreate before any click could arrive.
			Replace_fragment1(infoString);
			break;
		case R.id.detail_ll2:
			ll2.setBackgroundColor(getResources().getColor(
					R.color.weixin_title1));
			ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv2.setTextColor(getResources().getColor(R.color.white));
			tv1.setTextColor(getResources().getColor(R.color.black));
			Replace_fragment1(scoreString);
			break;
		case R.id.id_commentBtn:
			// Only an exactly empty field is rejected; a comment of spaces passes and is sent.
			if (commentEdit.getText().toString().equals("")) {
				Toast toast = Toast.makeText(this, "输入栏为空，请输入您的评论",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// A fresh task is built on every send, because an AsyncTask instance can be
				// executed only once.
				mtaskDownloadVodInfo1 = new DownloadVodInfo1();
				mtaskDownloadVodInfo1.execute(url_send_reportString);
			}
			break;
		default:
			break;
		}
	}

	private static final String IMAGE_CACHE_DIR = "thumbs_high_travelDetail";
	private ImageFetcher mImageFetcher;
	private static String TAG = "DetailActivity";
	private TextView place_nameTextView;
	private ImageView image_detailImageView;
	private Button commentButton;
	private EditText commentEdit;
	private String nicknameString;
	private String nameString;
	private String urlString;
	private String infoString;
	private String scoreString;
	private String idString;

	/**
	 * Built once when the activity object is constructed, from UsefulStringMethods.urlString at
	 * that moment.
	 */
	private String url_send_reportString = UsefulStringMethods.urlString
			+ "/CommentSubmitHandler";
	private LinearLayout ll1;
	private LinearLayout ll2;
	private TextView tv1;
	private TextView tv2;
	private Fragment_Detail_Info fragment1;
	private ScrollView mScrollView;
	/**
	 * Filled by JsonDeal on a background thread; DownloadVodInfo_change points this field at a new
	 * list before reparsing, so the adapter's current list is left untouched until onPostExecute.
	 */
	private List<PlaceDetailInfo> placeDetailInfos = new ArrayList<PlaceDetailInfo>();
	private MyAdapter adapter;
	private ListView listView;
	/**
	 * Shared by all three tasks: set in an onPreExecute, dismissed in Replace_fragment1 or an
	 * onPostExecute.
	 */
	private Dialog loadingDialog = null;
	private RelativeLayout back_relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		SharedPreferences sPreferences = getSharedPreferences("user_prefs",
				MODE_PRIVATE);
		// Null when no nickname was saved; encodeParam then sends the text "null".
		nicknameString = sPreferences.getString("nickname", null);
		Log.i(TAG, "---onCreate");
		// Any extra missing from the intent comes back as null.
		Intent intent = getIntent();
		nameString = intent.getStringExtra("name");
		urlString = intent.getStringExtra("url");
		infoString = intent.getStringExtra("info");
		scoreString = intent.getStringExtra("score");
		idString = intent.getStringExtra("id");
		// Must follow the intent reads, since init_Widgets shows nameString and loads urlString.
		init_Widgets();
		init_Action();
		// Starting the task here runs its onPreExecute at once on the main thread, so
		// loadingDialog exists before the user can tap a tab.
		mtaskDownloadVodInfo = new DownloadVodInfo();
		mtaskDownloadVodInfo.execute(UsefulStringMethods.urlString
				+ "/CommentRequestHandler");
	}

	private void init_Widgets() {
		ll1 = (LinearLayout) findViewById(R.id.detail_ll1);
		ll2 = (LinearLayout) findViewById(R.id.detail_ll2);
		tv1 = (TextView) findViewById(R.id.detail_ll1_tv);
		tv2 = (TextView) findViewById(R.id.detail_ll2_tv);
		place_nameTextView = (TextView) findViewById(R.id.place_name);
		image_detailImageView = (ImageView) findViewById(R.id.detail_image);
		commentButton = (Button) findViewById(R.id.id_commentBtn);
		commentEdit = (EditText) findViewById(R.id.id_commentEdit);
		listView = (ListView) findViewById(R.id.detail_listview);
		mScrollView = (ScrollView) findViewById(R.id.detail_sv);
		back_relativeLayout = (RelativeLayout) findViewById(R.id.id_activity_gzhb_detail_title_rl1);
		place_nameTextView.setText(nameString);
		mScrollView.smoothScrollTo(0, 20);
		init_ImageFetcher(image_detailImageView);
	}

	/**
	 * Builds the image fetcher with a disk/memory cache under IMAGE_CACHE_DIR and starts loading
	 * the place image into the given view.
	 */
	private void init_ImageFetcher(ImageView imageView) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		// 为内存分配缓存
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// mem class
		mImageFetcher = new ImageFetcher(this, 500);
		// Shown in the view until the real image arrives.
		mImageFetcher.setLoadingImage(R.drawable.load_failed);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.loadImage(urlString, imageView);
	}

	private void init_Action() {
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		back_relativeLayout.setOnClickListener(this);
	}

	/**
	 * Gives the list a fixed height equal to all its rows, so every comment is laid out without
	 * the list scrolling by itself. Each row is built through the adapter and measured with
	 * unspecified size. Example: three rows of 100 px and a 2 px divider give 300 + 2 × 2 = 304
	 * px. It is only called here after a non-empty list is bound.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Swaps the detail frame to a new fragment showing text_show and closes the loading dialog, so
	 * callers rely on loadingDialog being non-null.
	 */
	public void Replace_fragment1(String text_show) {
		fragment1 = new Fragment_Detail_Info(text_show);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.detail_frame, fragment1);
		fragmentTransaction.commit();
		loadingDialog.dismiss();
	}

	/**
	 * getHTMLContent:根据url得到对应的网页内容。
	 */
	public static String getHtmlContent(String url, String code) {
		URL u = null;
		StringBuffer contentBuffer = new StringBuffer();
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(60000);
			con.setReadTimeout(60000);
			in = con.getInputStream();
			InputStreamReader istreamReader = new InputStreamReader(in, code);
			BufferedReader buffStr = new BufferedReader(istreamReader);
			String str = null;
			// readLine drops line breaks, so "a\nb" is returned as "ab"; JSON bodies are
			// unaffected.
			while ((str = buffStr.readLine()) != null)
				contentBuffer.append(str);
			in.close();
		} catch (Exception ioException) {
			ioException.printStackTrace();
			System.out.println("error: " + u.toString());
			return "";
		} finally {
			con.disconnect();
		}
		return contentBuffer.toString();
	}

	/**
	 * Expects an object whose "page" array holds comments and appends one PlaceDetailInfo per
	 * element; it never clears the list. Example:
	 * {"page":[{"content":"hi","flag":"1","user_id":"u1"}]} adds one entry. A missing key throws,
	 * stopping at that element while earlier ones stay added.
	 */
	public void JsonDeal(String content) {
		JSONObject root;
		try {
			root = new JSONObject(content);
			JSONArray commentArray = root.getJSONArray("page");
			for (int i = 0; i < commentArray.length(); i++) {
				/**
				 * 解析特定字段 添加一个对象 首先是content 其次是flag 然后是user_id
				 */
				JSONObject temp = commentArray.getJSONObject(i);
				PlaceDetailInfo placedetailinfo = new PlaceDetailInfo();
				Log.v(TAG + "fuck", "fuckfuck_nima1");

				placedetailinfo.setContentString(temp.getString("content"));
				placedetailinfo.setFlagString(temp.getString("flag"));
				placedetailinfo.setUser_idString(temp.getString("user_id"));

				placeDetailInfos.add(placedetailinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DownloadVodInfo_change mtaskChange;
	private DownloadVodInfo mtaskDownloadVodInfo;
	private DownloadVodInfo1 mtaskDownloadVodInfo1;

	/**
	 * 评论获取信息...
	 * */
	public class DownloadVodInfo extends
			AsyncTask<String, Void, List<PlaceDetailInfo>> {
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is up while the request
			// is in flight.
			loadingDialog = MyProgressBar.createLoadingDialog(
					DetailActivity.this, "");
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			System.out.println("dhasuhduashduhasuda =dasdas da sd as das  ");
		}

		@Override
		protected List<PlaceDetailInfo> doInBackground(String... params) {
			String content = "";
			System.out.println("doInBackGround");
			try {
				Log.v(TAG, "---doInBackground1");
				Log.v(TAG, "---doInBackground2");
				// The place id is passed as a query parameter, e.g. base +
				// "/CommentRequestHandler?Id=5".
				content = getHtmlContent(params[0] + "?Id=" + idString, "utf-8");
				// "", "[]" and "null" all count as no comments, so JsonDeal is skipped and the
				// list stays as it was.
				if (!(content.equals("")) && !(content.equals("[]"))
						&& !(content.equals("null"))) {
					JsonDeal(content);
				} else {
					Toast toast = Toast.makeText(DetailActivity.this, "请求数据为空",
							Toast.LENGTH_LONG);
					toast.show();
				}
			} catch (Exception e) {
			}
			// The shared field is returned. A reload after a comment reads into a new list and hands
			// it to the adapter on the main thread.
			return placeDetailInfos;
		}

		@Override
		protected void onPostExecute(List<PlaceDetailInfo> result) {
			// Non-empty result: the adapter is bound, the list is sized, and the info tab is
			// shown, whose Replace_fragment1 call dismisses the dialog.
			if (result != null) {
				if (result.size() != 0) {
					for (int i = 0; i < result.size(); i++) {
						adapter = new MyAdapter(result, DetailActivity.this);
						listView.setAdapter(adapter);
						setListViewHeightBasedOnChildren(listView);
						Replace_fragment1(infoString);
					}
				} else {
					// The empty list gets its adapter too, so a first comment posted later shows.
					adapter = new MyAdapter(result, DetailActivity.this);
					listView.setAdapter(adapter);
					// Dismissed here because this branch never reaches Replace_fragment1.
					loadingDialog.dismiss();
					Toast toast = Toast.makeText(DetailActivity.this, "请求数据为空",
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}

	/**
	 * Reload after a successful post; it creates no dialog of its own, and the loadingDialog it
	 * dismisses is the submit dialog that DownloadVodInfo1 already closed, so those calls have no
	 * effect.
	 */
	public class DownloadVodInfo_change extends
			AsyncTask<String, Void, List<PlaceDetailInfo>> {
		@Override
		protected void onPreExecute() {
			System.out.println("dhasuhduashduhasuda =dasdas da sd as das  ");
		}

		@Override
		protected List<PlaceDetailInfo> doInBackground(String... params) {
			String content = "";
			System.out.println("doInBackGround");
			try {
				Log.v(TAG, "---doInBackground1");
				Log.v(TAG, "---doInBackground2");
				content = getHtmlContent(params[0] + "?Id=" + idString, "utf-8");
				if (!(content.equals("")) && !(content.equals("[]"))
						&& !(content.equals("null"))) {
					// 重新加载到新的列表，避免重复；显示中的列表只在主线程换掉
					placeDetailInfos = new ArrayList<PlaceDetailInfo>();
					JsonDeal(content);
				} else {
					Toast toast = Toast.makeText(DetailActivity.this, "请求数据为空",
							Toast.LENGTH_LONG);
					toast.show();
				}
			} catch (Exception e) {
			}
			// When the reply is empty, the field was not replaced, so the list already shown comes
			// back unchanged.
			return placeDetailInfos;
		}

		@Override
		protected void onPostExecute(List<PlaceDetailInfo> result) {
			if (result != null) {
				if (result.size() != 0) {
					// Relies on the adapter made by DownloadVodInfo; setting its list on the main
					// thread then notifying redraws rows from the fresh data.
					adapter.placeDetailInfos = result;
					for (int i = 0; i < result.size(); i++) {
						loadingDialog.dismiss();
						adapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(listView);
					}
				} else {
					loadingDialog.dismiss();
					Toast toast = Toast.makeText(DetailActivity.this, "请求数据为空",
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}

	/**
	 * Posts the typed comment and, on success, triggers the list reload.
	 */
	private class DownloadVodInfo1 extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				loadingDialog = MyProgressBar.createLoadingDialog(
						DetailActivity.this, "正在提交...");
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				System.out.println("params[0]" + params[0]);
				// Form body of three URL-encoded UTF-8 fields, e.g. comment "a b&c" is sent as
				// comment=a+b%26c.
				response = UsefulStringMethods.post(
						params[0],
						("Id=" + encodeParam(idString))
								+ ("&nickname=" + encodeParam(nicknameString))
								+ ("&comment="
										+ encodeParam(commentEdit.getText().toString())));
				System.out.println("request = " + response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		private String encodeParam(String value)
				throws UnsupportedEncodingException {
			// String.valueOf turns a null value into the four letters "null" before encoding, so
			// no null reaches URLEncoder.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}

		@Override
		protected void onPostExecute(String response) {
			// Closed first, whatever the outcome.
			loadingDialog.dismiss();
			// Only a reply body of exactly "true" counts as success; "" from a failed request
			// shows the error toast.
			if (response.equals("true")) {
				Toast toast = Toast
						.makeText(DetailActivity.this, "发表成功", Toast.LENGTH_LONG);
				toast.show();
				commentEdit.setText("");
				// Clears focus from typing by hiding the soft keyboard tied to the comment field's
				// window.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						commentEdit.getWindowToken(), 0);
				// 评论获取信息...
				mtaskChange = new DownloadVodInfo_change();
				mtaskChange.execute(UsefulStringMethods.urlString
						+ "/CommentRequestHandler");
			} else {
				Toast toast = Toast.makeText(DetailActivity.this, "发表出错，请重试",
						Toast.LENGTH_LONG);
				toast.show();
			}
		}

	}

	// 评论列表适配器...
	class MyAdapter extends BaseAdapter {
		List<PlaceDetailInfo> placeDetailInfos;
		Activity mActivity;

		public MyAdapter(List<PlaceDetailInfo> newlist, Activity act) {
			mActivity = act;
			placeDetailInfos = newlist;
		}

		@Override
		public int getCount() {
			return placeDetailInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, with a negative position mapped to 0.
			return position >= 0 ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			View view = inflater.inflate(R.layout.comment_grid_item,
					parent, false);
			TextView user_idTextView = (TextView) view
					.findViewById(R.id.comment_grid_item_tv1);
			TextView commentTextView = (TextView) view
					.findViewById(R.id.comment_grid_item_tv2);
			ImageView likeImageView = (ImageView) view
					.findViewById(R.id.comment_grid_item_iv);
			user_idTextView
					.setText(placeDetailInfos.get(position).getUser_idString());
			commentTextView.setText(placeDetailInfos.get(position)
					.getContentString());
			// Flag "1" shows the like icon and "2" the unlike icon; any other value keeps the
			// layout's default background.
			if (placeDetailInfos.get(position).getFlagString().equals("1")) {
				likeImageView.setBackgroundResource(R.drawable.like);
			} else if (placeDetailInfos.get(position).getFlagString().equals("2")) {
				likeImageView.setBackgroundResource(R.drawable.unlike);
			}
			return view;
		}
	}
}
