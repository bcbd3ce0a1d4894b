/*
 * Inflates a song list and a search box. Every text change goes to the adapter's filter, which
 * does the matching. The hosting MyMusicActivity comes in through the constructor and is handed to
 * the adapter along with this fragment. The folder key and tab position come from the arguments
 * bundle.
 */
package fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.list.MusicListAdapter;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.newmymusic.MyMusicActivity;

/**
 * One folder tab of My music: the folder's songs (argument "dirid", the folder key) at tab
 * position "TabIndex", with a search box that filters them by title across all songs.
 */
public class SongListFragment extends Fragment {
    private final MyMusicActivity activity;
    public MusicListAdapter musicListAdapter;
    public RecyclerView recyclerView;

    public SongListFragment(MyMusicActivity activity) {
        this.activity = activity;
    }

    /**
     * getArguments returns null when no bundle was set, which throws here. If the bundle lacks the
     * key, getInt gives 0.
     */
    public int getFolderId() {
        return getArguments().getInt("dirid");
    }

    public int getFolderPosition() {
        return getArguments().getInt("TabIndex");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_list, container, false);
        recyclerView = view.findViewById(R.id.rv_song_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created and attached before the search watcher is registered, so the
        // watcher never meets a null adapter.
        musicListAdapter = new MusicListAdapter(this, activity, getContext());
        recyclerView.setAdapter(musicListAdapter);
        EditText search = view.findViewById(R.id.edt_search_song);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Android's Filter runs the matching on a worker thread and publishes the results
                // on the main thread. A newer query supersedes one still pending, so fast typing
                // shows only the latest result.
                musicListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }
}
