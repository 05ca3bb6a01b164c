/*
 * Inflates the upload layout and requires its host context to implement FragmentCallback. onAttach
 * stores that callback, and onDetach clears it. If the host does not implement it, onAttach throws
 * a RuntimeException, so the fragment cannot attach.
 */
package com.obbelix.student.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.courseplay.callback.FragmentCallback;
import com.obbelix.student.R;
import com.obbelix.student_lib.base.BaseFragment;

/**
 * Activities that contain this fragment must implement {@link FragmentCallback}.
 * Use the {@link UploadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UploadFragment extends BaseFragment {
    /**
     * Set in onAttach and reset to null in onDetach, so the fragment does not keep a reference to
     * its host after it leaves.
     */
    private FragmentCallback listener;

    public UploadFragment() {
    }

    public static UploadFragment newInstance() {
        // An empty Bundle is attached, so getArguments is non-null in onCreate.
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upload, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentCallback) {
            listener = (FragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
