/*
 * Lets the user type a keyword and shows the matching places in a result fragment placed in
 * search_frame. onCreate binds the edit box and button, makes the activity the button's click
 * listener and records the screen size. A click on the search button URL-encodes the keyword and
 * builds a request for page 1 of "SearchScenicSpots/". It passes that request and the screen size
 * to a new Fragment_Recommend_Result, which replaces whatever result was shown before. An empty
 * box only shows a toast and changes no fragment.
 */
package com.example.recommend_system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.recommend_system_fragment.Fragment_Recommend_Result;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends FragmentActivity implements OnClickListener{
	private EditText searchEdit;
	private Button searchButton;
	/**
	 * The result fragment of the latest search; each search replaces it with a new one.
	 */
	private Fragment_Recommend_Result fragment1;
	/**
	 * Read once in onCreate and passed to every result fragment.
	 */
	private int screenWidth,screenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// Widgets must be found before init_Action, which sets the listener on searchButton.
		init_Widgets();
		init_Action();
		//初始化
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			String keyword = searchEdit.getText().toString();
			// Only the exact empty string is refused; a keyword made only of spaces is sent.
			if(keyword.equals("")){
				Toast.makeText(this, "搜索栏为空，请输入关键词", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// The keyword becomes one encoded path segment, so a space turns into a plus:
					// "west lake" gives "SearchScenicSpots/west+lake".
					Replace_fragment1(1, "SearchScenicSpots/" + URLEncoder.encode(keyword, "UTF-8"), screenWidth, screenHeight);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	private void init_Widgets(){
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
	}

	private void init_Action(){
		searchButton.setOnClickListener(this);
	}
	//根据关键词显示搜索结果的fragment
	public void Replace_fragment1(int page,String type,int screenWidth,int screenHeight){
		fragment1 = new Fragment_Recommend_Result(page,type,screenWidth,screenHeight);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.search_frame, fragment1);
		fragmentTransaction.commit();
	}
}
