/*
 * Shows every Language as a vertical list of rows with switches, separated by dividers, and titles
 * the activity toolbar each time the screen starts. The rows and the saving of enabled languages
 * come from LanguagesListAdapter.
 */
package com.brivirel.emojikeypad.activity.langauges;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.DividerDecoration;

public class LanguagesFragment extends Fragment {
	private RecyclerView recyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.languages_fragment, container, false);
		recyclerView = (RecyclerView) root.findViewById(R.id.rv_languages);
		setupRecyclerView();
		return root;
	}

	/**
	 * setHasFixedSize is valid here because item changes never alter the list's own size; the row
	 * count is fixed.
	 */
	private void setupRecyclerView() {
		LanguagesListAdapter adapter = new LanguagesListAdapter(getActivity());
		LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.addItemDecoration(new DividerDecoration());
		recyclerView.setLayoutManager(llm);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		setToolbarTitle();
	}

	/**
	 * The toolbar belongs to the host activity, so it is looked up there, and the activity's
	 * layout must contain R.id.toolbar.
	 */
	private void setToolbarTitle() {
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.languages);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
