/*
 * Shows the photos of one Facebook album in a grid so the user can pick one to crop. onCreateView
 * reads the album id from the arguments and, when a Facebook access token exists, fetches the
 * album through the Graph API one page at a time. Each page's callback requests the next page with
 * the returned "after" cursor. All pages collect in AllFbPhotos, and one progress dialog spans the
 * whole chain; when no cursor remains, the dialog is dismissed and ShowAlbumPhotos fills the grid.
 * Tapping a photo of at least 720 by 720 opens PhotoCropFragment with its URL and the token, and
 * smaller photos get an error alert.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbAlbumPhotosFragment extends Fragment {
    /**
     * Set in onCreateView; the grid only gets an adapter after a load that needed this to be
     * non-null, so the click handler can dereference it.
     */
    AccessToken fb_token;
    /**
     * Created only for the first page and reused by the callbacks of later pages, so one dialog
     * covers the whole album load.
     */
    ProgressDialog mProgress;
    /**
     * Photos from every page loaded so far, in page order; the adapter and the click handler both
     * index into this list by grid position.
     */
    private ArrayList<Models.FBPhoto> AllFbPhotos = new ArrayList<>();

    @Bind(R.id.gvAlbumPhotos)
    GridView gvAlbumPhotos;
    private Tracker mTracker;

    public FbAlbumPhotosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fb_album_photos, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        String FbAlbumId =getArguments().getString("FbAlbumId");
        fb_token = AccessToken.getCurrentAccessToken();
        if (fb_token != null && FbAlbumId != null) {
            // Starts from an empty list so that a recreated view does not append the album to
            // photos from an earlier load.
            AllFbPhotos = new ArrayList<>();
            GetFbAlbumPhotos(fb_token, FbAlbumId, null);
        }
        return view;
    }

    public void ShowAlbumPhotos() {
        // Grid positions map directly onto AllFbPhotos, the list the paging chain has just
        // finished filling.
        BaseAdapter adapter = new FBAlbumPicsAdapter(getActivity(), AllFbPhotos);
        gvAlbumPhotos.setAdapter(adapter);

        gvAlbumPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the first image entry of each photo is checked, and both sides must reach
                // 720: 1080x720 is accepted, while 1080x719 shows the too-small alert.
                if(AllFbPhotos.get(position).images[0].height >= 720 && AllFbPhotos.get(position).images[0].width >= 720){
                    Fragment  photoCropFragment = new PhotoCropFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("PhotoURL", AllFbPhotos.get(position).images[0].source);
                    bundle.putString("FBAccessToken", fb_token.getToken());
                    photoCropFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, photoCropFragment)
                            .addToBackStack(getResources().getString(R.string.title_crop_photo))
                            .commit();
                }else{
                    DialogUtil.messageAlert(getActivity(), "", getActivity().getResources().getString(R.string.error_photo_small));
                }
            }
        });
    }

    /**
     * AfterCursor is null for the first page and holds the previous page's "after" cursor for each
     * later page; only the null case opens the progress dialog.
     */
    private void GetFbAlbumPhotos(final AccessToken Token , final String AlbumId, String AfterCursor) {
        if (AfterCursor == null) {
            mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));
        }
        Bundle parameters = new Bundle();
        // Asks for up to 100 photos per page and only the images and picture fields.
        parameters.putString("limit", "100");
        parameters.putString("fields", "images,picture");
        if (AfterCursor != null) {
            parameters.putString("after", AfterCursor);
        }
        // The request runs asynchronously, and its callback either requests the next page or
        // finishes, so pages are fetched strictly one after another.
        new GraphRequest(
                Token,
                "/" + AlbumId + "/photos",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        List<Models.FBPhoto> FBAlbumPhotos;
                        JSONObject Json;
                        JSONArray FBPhotos;
                        // Detached (the user left or turned the screen): no further page and no
                        // alert; a recreated view loads the album again.
                        if (getActivity() == null) {
                            DialogUtil.dismissProgress(mProgress);
                            return;
                        }
                        FacebookRequestError err = response.getError();
                        if (err == null) {
                            Json = response.getJSONObject();
                            if (Json != null) {
                                try {
                                    FBPhotos = Json.getJSONArray("data");
                                    // A TypeToken keeps the generic ArrayList<FBPhoto> type for
                                    // Gson, which erasure would otherwise lose.
                                    Type listType = new TypeToken<ArrayList<Models.FBPhoto>>() {}.getType();
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                                    FBAlbumPhotos = gson.fromJson(FBPhotos.toString(), listType);
                                    // An empty data array adds nothing here, but the paging check
                                    // below still runs.
                                    AllFbPhotos.addAll(FBAlbumPhotos);

                                    // isNull is true both for a missing key and for a JSON null,
                                    // so either case ends the chain and shows the photos collected
                                    // so far.
                                    if (!Json.isNull("paging")) {
                                        // A paging object without a cursors object throws
                                        // JSONException here, which leads to the error alert
                                        // below.
                                        JSONObject cursors = Json.getJSONObject("paging").getJSONObject("cursors");
                                        if (!cursors.isNull("after")) {
                                            // The recursive call leaves mProgress open; the dialog
                                            // is dismissed only after the last page or on an
                                            // error.
                                            GetFbAlbumPhotos(Token, AlbumId, cursors.getString("after"));
                                        } else {
                                            DialogUtil.dismissProgress(mProgress);
                                            ShowAlbumPhotos();
                                        }
                                    } else {
                                        DialogUtil.dismissProgress(mProgress);
                                        ShowAlbumPhotos();
                                    }

                                } catch (JSONException ex) {
                                    DialogUtil.dismissProgress(mProgress);
                                    DialogUtil.messageAlert(getActivity(), "", getActivity().getResources().getString(R.string.error_album_photos));
                                } catch (Exception ex) {
                                    DialogUtil.dismissProgress(mProgress);
                                    DialogUtil.messageAlert(getActivity(), "", getActivity().getResources().getString(R.string.error_album_photos));
                                }
                            } else {
                                DialogUtil.dismissProgress(mProgress);
                                DialogUtil.messageAlert(getActivity(), "", getActivity().getResources().getString(R.string.error_album_photos));
                            }
                        } else {
                            DialogUtil.dismissProgress(mProgress);
                            DialogUtil.messageAlert(getActivity(), "", getActivity().getResources().getString(R.string.error_album_photos));
                        }
                    }
                }
        ).executeAsync();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_myprofile, menu);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.title_choose_photo));
        // The inflated items are removed again, so the action bar shows only the title set above.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host application to App; if it returns no tracker, no screen view is sent.
        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        if (mTracker != null) {
            mTracker.setScreenName(this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
