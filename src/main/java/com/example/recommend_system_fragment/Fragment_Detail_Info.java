/*
 * Displays one string, given at construction, in a single TextView that is the fragment's whole
 * view. The string is stored in the fragment's arguments, which Android keeps. When the fragment
 * is re-created with the empty constructor, it therefore shows the same text.
 */
package com.example.recommend_system_fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.recommend_system.R;

/**
 * Shows one text of the place, its info or its score, under the detail tabs.
 */
public class Fragment_Detail_Info extends Fragment {

	/** Used by Android when it re-creates the fragment; the text then comes from the arguments. */
	public Fragment_Detail_Info() {
	}

	/**
	 * Stores text_show under the key that onCreateView reads back.
	 */
	public Fragment_Detail_Info(String text_show) {
		Bundle args = new Bundle();
		args.putString("text_show", text_show);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout's root is the TextView itself; false leaves attaching it to the fragment
		// manager.
		TextView textView = (TextView) inflater.inflate(R.layout.fragment_detail_info, container, false);
		textView.setText(getArguments().getString("text_show"));
		return textView;
	}
}
