/*
 * Runs a home screen with three category tabs, previous/next paging buttons and a search bar, all
 * handled by this activity's one click listener. The fields page and typeString hold the current
 * view state, and the tab and paging cases update them. After each change, Replace_fragment1
 * builds a new Fragment_Customer_Management from the page, the type and the screen size, and swaps
 * it into the frame layout. Widgets must be bound by init_Widgets before init_Action attaches
 * listeners, and the screen size must be read before the first fragment is built.
 */
package com.example.recommend_system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.recommend_system_fragment.Fragment_Customer_Management;

public class HomeActivity extends FragmentActivity implements OnClickListener{
	private LinearLayout ll1,ll2,ll3;
	private Button preButton,nextButton;
	private LinearLayout ll_searchBar;
	private TextView tv1,tv2,tv3;
	private Fragment_Customer_Management fragment1;
	/**
	 * Current page, kept between 1 and 5 by the paging cases in onClick; it goes back to 1
	 * whenever a tab is chosen.
	 */
	private int page = 1;
	/**
	 * Category string passed to the fragment; it is set only to one of three fixed values, one per
	 * tab.
	 */
	private String typeString = "FamousScenicSpots";
	private int screenWidth,screenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		init_Widgets();
		init_Action();
		//初始化
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Stored in fields so that every later fragment rebuild gets the same dimensions as the
		// first one.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		ll1.setBackgroundColor(getResources().getColor(R.color.weixin_title1));
		tv1.setTextColor(getResources().getColor(R.color.white));
		// Only greyed here, not made unclickable; a press on page 1 is ignored by the page != 1
		// check in onClick.
		preButton.setTextColor(getResources().getColor(R.color.grey));
		System.out.println("test_here");
		
		// Shows the first tab at page 1 as soon as the screen opens.
		Replace_fragment1(page, typeString,screenWidth,screenHeight);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBar:
			Intent intent=new Intent();
			intent.setClass(HomeActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		// Each tab case highlights its own layout and text, resets the other two, goes back to
		// page 1 and enables next again, then rebuilds the fragment.
		case R.id.linearLayout2_ll1:
			preButton.setTextColor(getResources().getColor(R.color.grey));
			nextButton.setTextColor(getResources().getColor(R.color.black));
			nextButton.setClickable(true);
			page=1;
			typeString = "FamousScenicSpots";
			ll1.setBackgroundColor(getResources().getColor(R.color.weixin_title1));
			tv1.setTextColor(getResources().getColor(R.color.white));
			ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv2.setTextColor(getResources().getColor(R.color.black));
			ll3.setBackgroundColor(getResources().getColor(R.color.white));
			tv3.setTextColor(getResources().getColor(R.color.black));
			Replace_fragment1(page, typeString,screenWidth,screenHeight);
			break;
		case R.id.linearLayout2_ll2:
			preButton.setTextColor(getResources().getColor(R.color.grey));
			nextButton.setTextColor(getResources().getColor(R.color.black));
			nextButton.setClickable(true);
			page=1;
			typeString = "RecommendedScenicSpots";
			ll2.setBackgroundColor(getResources().getColor(R.color.weixin_title1));
			tv2.setTextColor(getResources().getColor(R.color.white));
			ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv1.setTextColor(getResources().getColor(R.color.black));
			ll3.setBackgroundColor(getResources().getColor(R.color.white));
			tv3.setTextColor(getResources().getColor(R.color.black));
			Replace_fragment1(page, typeString,screenWidth,screenHeight);
			break;
		case R.id.linearLayout2_ll3:
			preButton.setTextColor(getResources().getColor(R.color.grey));
			nextButton.setTextColor(getResources().getColor(R.color.black));
			nextButton.setClickable(true);
			page=1;
			typeString = "SurroundingScenicSpots";
			ll3.setBackgroundColor(getResources().getColor(R.color.weixin_title1));
			tv3.setTextColor(getResources().getColor(R.color.white));
			ll2.setBackgroundColor(getResources().getColor(R.color.white));
			tv2.setTextColor(getResources().getColor(R.color.black));
			ll1.setBackgroundColor(getResources().getColor(R.color.white));
			tv1.setTextColor(getResources().getColor(R.color.black));
			Replace_fragment1(page, typeString,screenWidth,screenHeight);
			break;
		case R.id.id_preBtn:
			// This check stops page from going below 1 while preButton is still clickable, as it
			// is at start-up and after a tab switch.
			if(page != 1){
				if(page==2){
					page--;
					preButton.setClickable(false);
					preButton.setTextColor(getResources().getColor(R.color.grey));
				}else if(page==5){
					page--;
					nextButton.setClickable(true);
					nextButton.setTextColor(getResources().getColor(R.color.black));
				}else{
					page--;
					preButton.setClickable(true);
					preButton.setTextColor(getResources().getColor(R.color.black));
				}
				Replace_fragment1(page, typeString,screenWidth,screenHeight);
			}
			break;
		case R.id.id_nextBtn:
			// Leaving page 1 enables previous. Going from 4 to 5 disables next, so clicks stop at
			// page 5. Pages in between just count up.
			if(page == 1){
				page++;
				preButton.setClickable(true);
				preButton.setTextColor(getResources().getColor(R.color.black));
			}else if(page==4){
				page++;
				nextButton.setClickable(false);
				nextButton.setTextColor(getResources().getColor(R.color.grey));
			}else{
				page++;
			}
			Replace_fragment1(page, typeString,screenWidth,screenHeight);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Casts each view from activity_home, so it must run after setContentView and before
	 * init_Action, which uses these fields.
	 */
	private void init_Widgets(){
		ll1=(LinearLayout) findViewById(R.id.linearLayout2_ll1);
		ll2=(LinearLayout) findViewById(R.id.linearLayout2_ll2);
		ll3=(LinearLayout) findViewById(R.id.linearLayout2_ll3);
		preButton = (Button) findViewById(R.id.id_preBtn);
		nextButton = (Button) findViewById(R.id.id_nextBtn);
		ll_searchBar = (LinearLayout) findViewById(R.id.searchBar);
		tv1 = (TextView) findViewById(R.id.linearLayout2_ll1_tv);
		tv2 = (TextView) findViewById(R.id.linearLayout2_ll2_tv);
		tv3 = (TextView) findViewById(R.id.linearLayout2_ll3_tv);
	}
	
	/**
	 * Every listener is this activity, so onClick tells the sources apart by view id.
	 */
	private void init_Action(){
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		ll_searchBar.setOnClickListener(this);
	}
	//根据传进来的参数改变相应的fragment
	public void Replace_fragment1(int page,String type,int screenWidth,int screenHeight){
		// Builds a new fragment on every call, so the fragment1 field only holds the latest one.
		fragment1 = new Fragment_Customer_Management(page,type,screenWidth,screenHeight);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, fragment1);
		// The commit is asynchronous, so the new fragment appears after the current click handler
		// returns.
		fragmentTransaction.commit();
	}
}
