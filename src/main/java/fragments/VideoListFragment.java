/*
 * Builds one grid page of the video picker. newInstance stores the folder id in the fragment's
 * arguments, so the id survives re-creation, and getFolderKey reads it back. The view is a bare
 * three-column RecyclerView whose VideoListAdapter gets this fragment and the hosting activity, so
 * the adapter has both the folder key and the activity that holds that folder's videos.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.VideoListAdapter;
import valvidor.ringtones.videotomp3converter.cutter.video.GetVideoActivity;

/**
 * One folder tab of the video picker: a grid of the folder's videos, which GetVideoActivity
 * holds under the folder's key.
 */
public class VideoListFragment extends Fragment {
    private static final String FOLDER_KEY = "folder_key";

    public static Fragment newInstance(int folderId, int position) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt(FOLDER_KEY, folderId);
        fragment.setArguments(args);
        return fragment;
    }

    public int getFolderKey() {
        // requireArguments throws when the fragment was created without newInstance, so create it
        // only through that method.
        return requireArguments().getInt(FOLDER_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The cast assumes the host is a GetVideoActivity; any other host throws
        // ClassCastException here.
        list.setAdapter(new VideoListAdapter(this, (GetVideoActivity) getActivity(), getContext()));
        return list;
    }
}
