/*
 * Lists the user's Facebook albums that have photos and a privacy of everyone, all_friends or
 * friends_of_friends. When a Facebook access token exists, onCreateView sends one asynchronous
 * Graph "me" request for up to 100 albums. Its callback parses them with Gson, filters them into
 * AlbumsToShow and either sets the adapter or shows an alert. Tapping a row replaces content_frame
 * with FbAlbumPhotosFragment for that album and adds the change to the back stack. The callback
 * and the click listener share AlbumsToShow, and a row position indexes it directly.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.RecyclerItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FacebookAlbumsFragment extends Fragment {
    @Bind(R.id.FBAlbumsRecyclerView)
    RecyclerView FBAlbumsRecyclerView;

    /**
     * Filled only by the Graph callback. The adapter shows this same list, so a tapped position
     * maps to the album shown at that row.
     */
    ArrayList<Models.FBAlbum> AlbumsToShow=new ArrayList<Models.FBAlbum>();
    private Tracker mTracker;
    ProgressDialog mProgress;
    public FacebookAlbumsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_facebook_albums, container, false);
        setHasOptionsMenu(true);

        ButterKnife.bind(this,view);
        // Tells the RecyclerView that content changes do not change its own size, so it can skip a
        // full relayout.
        FBAlbumsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        FBAlbumsRecyclerView.setLayoutManager(layoutManager);
        // With no token, no request is made, and the list stays empty with no message.
        AccessToken fb_token=AccessToken.getCurrentAccessToken();
        if (fb_token != null) {
            // A fresh list on each view creation keeps a second request from appending to albums
            // kept from an earlier one.
            AlbumsToShow=new ArrayList<Models.FBAlbum>();
            GetFbAlbums(fb_token);

        }
        FBAlbumsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Fragment fbAlbumPhotosFragment=new FbAlbumPhotosFragment();
                Bundle bundle=new Bundle();
                // The tapped album's id goes to the photos fragment under the key "FbAlbumId".
                bundle.putString("FbAlbumId",AlbumsToShow.get(position).id);
                fbAlbumPhotosFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fbAlbumPhotosFragment)
                        .addToBackStack(getResources().getString(R.string.title_choose_photo))
                        .commit();

            }
        }));
        return view;
    }
    private void GetFbAlbums(AccessToken Token)
    {
        // Shown before the request and dismissed first thing in the callback, whatever the
        // outcome. A callback that finds the fragment detached (the user left or turned the
        // screen) stops there; a recreated view asks again.
        mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));
        GraphRequest request = GraphRequest.newMeRequest(
                Token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject Json, GraphResponse response) {
                        DialogUtil.dismissProgress(mProgress);
                        if (getActivity() == null) return;
                        FacebookRequestError err= response.getError();
                        if (err == null) {
                            if (Json != null) {
                                try {
                                    // throws when the response carries no album data
                                    Json.getJSONObject("albums").getJSONArray("data");
                                    // The anonymous TypeToken subclass keeps the generic element
                                    // type, which erasure would lose with a plain class literal,
                                    // so Gson builds FBAlbum objects.
                                    Type listType = new TypeToken<ArrayList<Models.FBAlbum>>(){}.getType();
                                    // The date format only affects Date-typed fields of FBAlbum.
                                    Gson gson = new GsonBuilder()
                                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                                            .create();
                                    // Reads the same array as the check above, as a JSON string
                                    // for Gson to parse.
                                    List<Models.FBAlbum> FBAlbums= gson.fromJson(Json.getJSONObject("albums").getJSONArray("data").toString(), listType);
                                    for (Models.FBAlbum Album : FBAlbums) {
                                        // Lowercasing makes the match case-insensitive:
                                        // "Friends_Of_Friends" matches. A null privacy throws
                                        // here, and the general catch below turns that into the
                                        // error alert.
                                        Album.privacy=Album.privacy.toLowerCase();
                                        // Count 0 with "everyone" is dropped, count 5 with "self"
                                        // is dropped, and count 5 with "all_friends" is kept.
                                        if(Album.count>0&&(Album.privacy.equals("everyone")||Album.privacy.equals("all_friends")||Album.privacy.equals("friends_of_friends")))
                                        {
                                            AlbumsToShow.add(Album);
                                        }

                                    }

                                    if(AlbumsToShow.size()>0)
                                    {
                                        // Passes the current token string, not the Token
                                        // parameter, into the cover image URLs.
                                        FacebookAlbumsAdapter mFacebookAlbumsAdapter=new FacebookAlbumsAdapter(AlbumsToShow,AccessToken.getCurrentAccessToken().getToken());
                                        FBAlbumsRecyclerView.setAdapter(mFacebookAlbumsAdapter);
                                    }else{
                                        // Shown when the request succeeded but no album passed the
                                        // filter.
                                        DialogUtil.messageAlert(getActivity(),"", getActivity().getResources().getString(R.string.alert_no_public_albums));
                                    }

                                    } catch (JSONException e) {
                                    // Any JSON or other parsing failure, an erroring Graph
                                    // response and a null body all end in the same alert.
                                    DialogUtil.messageAlert(getActivity(),"", getActivity().getResources().getString(R.string.error_album_photos));
                                } catch (Exception e) {
                                    DialogUtil.messageAlert(getActivity(),"", getActivity().getResources().getString(R.string.error_album_photos));
                                }
                            }else{
                                DialogUtil.messageAlert(getActivity(),"", getActivity().getResources().getString(R.string.error_album_photos));
                            }
                        }else
                        {
                            DialogUtil.messageAlert(getActivity(),"", getActivity().getResources().getString(R.string.error_album_photos));

                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Graph field expansion that asks for five fields per album, capped at 100. Only this
        // first page is read, so any albums beyond 100 are not listed.
        parameters.putString("fields", "albums.fields(id,name,count,cover_photo,privacy).limit(100)");
        request.setParameters(parameters);
        // Returns at once. Results arrive only through the callback above.
        request.executeAsync();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated and then cleared, so it ends empty. The title set in between stays.
        inflater.inflate(R.menu.menu_myprofile, menu);
        ActionBar actionBar=((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.title_facebook_albums));
        //Call clear() to "remove" the items
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Get tracker.
        App application = (App) getActivity().getApplication();
        // The tracker is fetched again on each resume. When it is null, no screen view is sent.
        mTracker = application.getDefaultTracker();
        // Set screen name.
        if(mTracker!=null){mTracker.setScreenName(this.getClass().getSimpleName());

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());}
    }

}
