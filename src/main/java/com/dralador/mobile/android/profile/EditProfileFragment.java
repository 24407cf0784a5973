/*
 * Lets the user edit the profile stored in AppPreferences: bio, spinners, height, weight, photo
 * deletion and reordering, and a relationship status obtained through Facebook. UserProfile is the
 * shared model: the dialogs write into it at once, SaveProfile copies the spinners into it before
 * sending it, and the delete, swap and relationship-status replies replace it. Each server call
 * runs through IProfileService on the io scheduler, is observed on the main thread, is kept in
 * mCompositeSubscription and shows mProgress until its subscriber dismisses it. Tapped photos fill
 * SelectedPhotos, which drives a contextual action mode; ending that mode rebinds the photos and
 * clears the selection.
 */
package com.dralador.mobile.android.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.ExtendedGridView;
import com.dralador.mobile.android.common.FBPermissionsActivity;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;
import com.dralador.mobile.android.common.SquareImageView;
import com.dralador.mobile.android.ottoevents.ProfileUpdatedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EditProfileFragment extends Fragment {

    @Bind(R.id.ProfilePicsGrid)
    ExtendedGridView ProfilePicsGrid;
    @Bind(R.id.PrimaryPic)
    SquareImageView PrimaryPic;
    @Bind(R.id.UserAbout)
    EditText UserAbout;
    @Bind(R.id.Gender)
    Spinner GenderSpinner;
    @Bind(R.id.SexualOrientation)
    Spinner SexualOrientationSpinner;
    @Bind(R.id.Intent)
    Spinner IntentSpinner;
    @Bind(R.id.RelationshipStatus)
    Spinner RelationshipStatus;
    @Bind(R.id.tvRelationshipStatus)
    TextView tvRelationshipStatus;
    @Bind(R.id.HasKids)
    Spinner HasKidsSpinner;
    @Bind(R.id.Smokes)
    Spinner SmokesSpinner;
    @Bind(R.id.Drinks)
    Spinner DrinksSpinner;
    @Bind(R.id.BodyFrame)
    Spinner BodyFrameSpinner;
    @Bind(R.id.Education)
    Spinner EducationSpinner;
    @Bind(R.id.Profession)
    Spinner ProfessionSpinner;
    @Bind(R.id.Religion)
    Spinner ReligionSpinner;
    @Bind(R.id.Ethnicity)
    Spinner EthnicitySpinner;
    @Bind(R.id.btnSaveProfile)
    Button btnSaveProfile;
    @Bind(R.id.Weight)
    TextView Weight;
    @Bind(R.id.Height)
    TextView Height;

    /**
     * Rebuilt by every BindProfilePhotos call; it holds all photos but the first.
     */
    private ProfilePicsAdapter mProfilePicsAdapter;
    /**
     * Ids of the tapped photos in the order they were tapped; swap sends the first two in that
     * order. BindProfilePhotos replaces it with an empty list.
     */
    private ArrayList<Long> SelectedPhotos = new ArrayList<Long>();
    /**
     * Stays null until onCreateActionMode first runs, and keeps the last mode after that mode
     * ends.
     */
    private ActionMode mActionMode;
    /**
     * The contextual menu captured in onCreateActionMode; HandleActionMode reads its swap item.
     */
    private Menu ActionMenu;
    /**
     * Keeps HandleActionMode from starting a second action mode while one is open;
     * onDestroyActionMode clears it.
     */
    private boolean IsActionModeStarted = false;
    /**
     * Read from AppPreferences in onCreateView and dereferenced from then on. The delete, swap and
     * relationship-status subscribers replace it with the server's copy; a save keeps this object,
     * which SaveProfile has already filled.
     */
    private Models.UserProfile UserProfile;
    private AppPreferences AppPrefs;
    /**
     * Set only when Yes is chosen on the save-changes prompt. The save subscriber then leaves the
     * screen once the request ends.
     */
    private boolean BackButtonPressed = false;
    /**
     * Unsubscribed in onDestroyView, which drops the reply of any request still running when the
     * view goes away.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Each request overwrites this with its own progress dialog, and the subscriber dismisses
     * whichever dialog it refers to when the reply arrives.
     */
    ProgressDialog mProgress;
    /**
     * Fetched from the App object in onResume; when it is null no screen view is sent.
     */
    private Tracker mTracker;

    /**
     * Spinner positions are the enum values: setSelection(getValue()) here, and
     * fromValue(position) when reading back. So each array resource must list items in enum-value
     * order. A null field leaves its spinner on the first item. A null relationship status, weight
     * or height leaves that text as it was.
     */
    private void SetProfileProperties(Models.UserProfile profile)
    {
        UserAbout.setText(profile.Bio);

        // Each spinner gets a new adapter from its array resource, with spinner_selected_item for
        // the closed spinner and the platform dropdown layout for the open list. This runs again
        // on every call, so any reply that re-runs it also resets the current choices.
        ArrayAdapter<CharSequence> GenderAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.GenderArray, R.layout.spinner_selected_item);
        GenderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        GenderSpinner.setAdapter(GenderAdapter);

        // Gender, Profession, Religion and Ethnicity are clamped because their lists end in an
        // Other row whose code is 99, as GetSelectedValue reads it back; for example, with four
        // rows a value of 99 selects index 3, the last row.
        if(profile.Gender != null)
            GenderSpinner.setSelection(Math.min(profile.Gender.getValue(), GenderAdapter.getCount() - 1));

        ArrayAdapter<CharSequence> SexualOrientationAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.SexualOrientationtArray, R.layout.spinner_selected_item);
        SexualOrientationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SexualOrientationSpinner.setAdapter(SexualOrientationAdapter);
        // No clamp here or for the other position-coded lists, so each of their enum values has to
        // be a valid row index.
        if(profile.SexualOrientation != null)
            SexualOrientationSpinner.setSelection(profile.SexualOrientation.getValue());

        ArrayAdapter<CharSequence> IntentAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.IntentArray, R.layout.spinner_selected_item);
        IntentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        IntentSpinner.setAdapter(IntentAdapter);
        if(profile.Intent != null)
            IntentSpinner.setSelection(profile.Intent.getValue());

        // Relationship status is only shown as text; its value comes from Facebook through
        // UpdateRelationshipStatus and is never set from this screen's controls.
        if(profile.RelationshipStatus != null)
            tvRelationshipStatus.setText(profile.RelationshipStatus.getDisplayString(getActivity(),R.array.RelationshipStatusArray));

        ArrayAdapter<CharSequence> HasKidsAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.HasKidsArray, R.layout.spinner_selected_item);
        HasKidsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        HasKidsSpinner.setAdapter(HasKidsAdapter);
        if(profile.HasKids != null)
            HasKidsSpinner.setSelection(profile.HasKids.getValue());

        ArrayAdapter<CharSequence> SmokesAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.SmokesArray, R.layout.spinner_selected_item);
        SmokesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SmokesSpinner.setAdapter(SmokesAdapter);
        if(profile.Smokes != null)
            SmokesSpinner.setSelection(profile.Smokes.getValue());

        ArrayAdapter<CharSequence> DrinksAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.DrinksArray, R.layout.spinner_selected_item);
        DrinksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        DrinksSpinner.setAdapter(DrinksAdapter);
        if(profile.Drinks != null)
            DrinksSpinner.setSelection(profile.Drinks.getValue());

        ArrayAdapter<CharSequence> BodyFrameAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.BodyFrameArray, R.layout.spinner_selected_item);
        BodyFrameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        BodyFrameSpinner.setAdapter(BodyFrameAdapter);
        if(profile.BodyFrame != null)
            BodyFrameSpinner.setSelection(profile.BodyFrame.getValue());

        ArrayAdapter<CharSequence> EducationAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.EducationArray, R.layout.spinner_selected_item);
        EducationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        EducationSpinner.setAdapter(EducationAdapter);
        if(profile.Education != null)
            EducationSpinner.setSelection(profile.Education.getValue());

        ArrayAdapter<CharSequence> ProfessionAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.ProfessionArray, R.layout.spinner_selected_item);
        ProfessionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ProfessionSpinner.setAdapter(ProfessionAdapter);
        // Same clamp as Gender, since Profession is also read back through GetSelectedValue.
        if(profile.Profession != null)
            ProfessionSpinner.setSelection(Math.min(profile.Profession.getValue(), ProfessionAdapter.getCount() - 1));

        ArrayAdapter<CharSequence> ReligionAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.ReligionArray, R.layout.spinner_selected_item);
        ReligionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ReligionSpinner.setAdapter(ReligionAdapter);
        if(profile.Religion != null)
            ReligionSpinner.setSelection(Math.min(profile.Religion.getValue(), ReligionAdapter.getCount() - 1));

        ArrayAdapter<CharSequence> EthnicityAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.EthnicityArray, R.layout.spinner_selected_item);
        EthnicityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        EthnicitySpinner.setAdapter(EthnicityAdapter);
        if(profile.Ethnicity != null)
            EthnicitySpinner.setSelection(Math.min(profile.Ethnicity.getValue(), EthnicityAdapter.getCount() - 1));

        if(profile.Weight != null)
        {
            // Display only: the number itself lives in UserProfile.Weight, which InitWeightDialog
            // updates, so this text is never parsed.
            Weight.setText(profile.Weight + " kg");
        }

        if(profile.Height != null)
        {
            Height.setText(profile.Height + " cm");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        // Must run before any bound field is touched below.
        ButterKnife.bind(this, view);
        AppPrefs = new AppPreferences(getActivity().getApplicationContext());
        // Everything below reads UserProfile and its Photos list, so a profile must already be
        // stored.
        UserProfile = AppPrefs.getUserProfile();

        // A fresh set per view: onDestroyView unsubscribes the old one, and an unsubscribed
        // CompositeSubscription unsubscribes anything added to it at once.
        mCompositeSubscription = new CompositeSubscription();

        // Underlined so the text reads as tappable; tapping it opens the update prompt set up
        // below.
        tvRelationshipStatus.setPaintFlags(tvRelationshipStatus.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Called before the listeners are attached, so SelectedPhotos starts empty.
        BindProfilePhotos(UserProfile.Photos);

        PrimaryPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no photos the primary picture is a placeholder, so a tap opens the Facebook
                // album picker instead of selecting.
                if(UserProfile.Photos.size() == 0)
                {
                    android.app.Fragment albumsFragment = new FacebookAlbumsFragment();

                    getFragmentManager().beginTransaction().replace(R.id.content_frame, albumsFragment)
                            .addToBackStack(getResources().getString(R.string.title_facebook_albums)).commit();
                }
                else
                {
                    // Tapping the primary picture toggles selection of photo 0; deselecting
                    // reloads the image, which replaces the tinted drawable.
                    if(SelectedPhotos.contains(UserProfile.Photos.get(0).Id))
                    {
                        ImageUtil.displayImage(PrimaryPic, App.AppSettings.PhotosBaseUrl + "mediumlarge/" + UserProfile.Photos.get(0).FileName, null);
                        // indexOf returns an int, so this calls remove by position rather than
                        // remove(Object), dropping exactly that entry.
                        SelectedPhotos.remove(SelectedPhotos.indexOf(UserProfile.Photos.get(0).Id));
                    }
                    else
                    {
                        // Marks the selection by tinting the current drawable; grid cells use
                        // MULTIPLY instead of SRC_ATOP.
                        PrimaryPic.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white_50_percent), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        SelectedPhotos.add(UserProfile.Photos.get(0).Id);
                    }

                    PrimaryPic.invalidate();

                    // Runs after every toggle so the action mode's start, end, title and swap item
                    // follow the new count.
                    HandleActionMode();
                }
            }
        });


        tvRelationshipStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs only for the update button; cancel just closes the prompt.
                DialogUtil.decisionAlert(getActivity(), null, getString(R.string.dlg_RelationshipStatus),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The current Facebook token is used directly only when it grants
                                // every permission in RequiredFBPermissions; otherwise
                                // FBPermissionsActivity is launched and its token arrives in
                                // onActivityResult.
                                AccessToken fb_token = AccessToken.getCurrentAccessToken();
                                if(fb_token != null)
                                {
                                    Set<String> CurrentGrantedPermissions = fb_token.getPermissions();
                                    if(CurrentGrantedPermissions.containsAll(App.AppSettings.RequiredFBPermissions))
                                    {
                                        UpdateRelationshipStatus(fb_token.getToken());
                                    }
                                    else
                                        RequestFBPermissions();
                                }
                                else
                                    RequestFBPermissions();
                            }
                        }, getString(R.string.dialog_btn_update), getString(R.string.dialog_btn_cancel));
            }
        });

        ProfilePicsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The grid holds every photo but the first, so its photo positions run from 0 to
                // Photos.size() - 2. For example, with 4 photos positions 0 to 2 are photos 1 to 3
                // and a tap at position 3 or higher opens the album picker; with no photos, any
                // tap does.
                if(position >= UserProfile.Photos.size() - 1)
                {
                    android.app.Fragment albumsFragment = new FacebookAlbumsFragment();
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, albumsFragment)
                            .addToBackStack(getResources().getString(R.string.title_facebook_albums)).commit();
                }
                else
                {
                    // The tint goes on this cell's image view, not on the whole cell.
                    SquareImageView Picture = (SquareImageView)v.findViewById(R.id.picture);

                    // The grid leaves out the primary photo, so its positions are offset by one
                    if(SelectedPhotos.contains(UserProfile.Photos.get(position + 1).Id))
                    {
                        SelectedPhotos.remove(SelectedPhotos.indexOf(UserProfile.Photos.get(position + 1).Id));
                        // Reloading the small image replaces the tinted drawable, which removes
                        // the selection mark.
                        ImageUtil.displayImage(Picture, App.AppSettings.PhotosBaseUrl + "small/" + UserProfile.Photos.get(position + 1).FileName, null);
                    }
                    else
                    {
                        SelectedPhotos.add(UserProfile.Photos.get(position + 1).Id);
                        Picture.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white_50_percent), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    Picture.invalidate();

                    HandleActionMode();
                }
            }
        });

        // The picker dialogs write straight into UserProfile; nothing reaches the server until
        // SaveProfile.
        Weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitWeightDialog();
            }
        });

        Height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitHeightDialog();
            }
        });

        // Runs after binding and photo setup; it builds every spinner's adapter, so the spinner
        // reads in IsDataChanged and SaveProfile depend on it having run.
        SetProfileProperties(UserProfile);

        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveProfile();
            }
        });

        return view;
    }

    private void RequestFBPermissions()
    {
        Intent launch = new Intent(getActivity(), FBPermissionsActivity.class);
        // Request code 3 identifies the Facebook permissions result
        startActivityForResult(launch, 3);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the Facebook permissions result is handled; a cancelled or failed result does
        // nothing, so the relationship status is left unchanged.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // The permissions screen returns the token as the FBAccessToken extra.
                String FBAccessToken = data.getExtras().getString("FBAccessToken");
                UpdateRelationshipStatus(FBAccessToken);
            }
        }
    }

    /**
     * Sends the token to the server, which replies with the updated profile;
     * UpdateRelationshipStatusSubscriber then refreshes the whole form from it.
     */
    private void UpdateRelationshipStatus(String FBAccessToken)
    {
        IProfileService ProfileService = Api.getService(IProfileService.class);

        mCompositeSubscription.add(ProfileService.UpdateRelationshipStatus(FBAccessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateRelationshipStatusSubscriber()));

        // Assigning the dialog after subscribing still works: the reply is delivered through the
        // main-thread scheduler, so the subscriber cannot dismiss it before this method returns.
        mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));
    }

    private void InitHeightDialog()
    {
        final Dialog dlgHeight = new Dialog(getActivity());
        dlgHeight.setContentView(R.layout.dialog_height);

        final Button btnSave = (Button)dlgHeight.findViewById(R.id.btnSave);
        dlgHeight.setTitle(R.string.ChooseHeight);

        Button btnCancel = (Button) dlgHeight.findViewById(R.id.btnCancel);
        final NumberPicker numberPicker = (NumberPicker) dlgHeight.findViewById(R.id.HeightPicker);
        // Range is 120 to 250 cm. A picker's value starts at 0 and is raised to the minimum, so
        // with no stored height, or one outside the range such as 100, the picker opens at 120.
        numberPicker.setMaxValue(250);
        numberPicker.setMinValue(120);

        if(UserProfile.Height != null && UserProfile.Height >= 120 && UserProfile.Height <= 250)
            numberPicker.setValue(UserProfile.Height);

        // The wheel stops at 120 and 250 instead of wrapping around.
        numberPicker.setWrapSelectorWheel(false);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save updates the label and UserProfile.Height at once; the value reaches the
                // server only through SaveProfile.
                Height.setText(numberPicker.getValue() + " cm");
                UserProfile.Height = numberPicker.getValue();
                dlgHeight.dismiss();
            }
        });

        // Cancel leaves both the label and UserProfile untouched.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgHeight.dismiss();
            }
        });

        dlgHeight.show();
    }

    private void InitWeightDialog()
    {
        final Dialog dlgWeight = new Dialog(getActivity());
        dlgWeight.setContentView(R.layout.dialog_weight);

        final Button btnSave = (Button)dlgWeight.findViewById(R.id.btnSave);
        dlgWeight.setTitle(R.string.ChooseWeight);

        Button btnCancel = (Button) dlgWeight.findViewById(R.id.btnCancel);
        // Same scheme as the height picker with a 35 to 150 kg range; for example, a stored weight
        // of 160 is ignored and the picker opens at 35.
        final NumberPicker numberPicker = (NumberPicker) dlgWeight.findViewById(R.id.WeightPicker);
        numberPicker.setMaxValue(150);
        numberPicker.setMinValue(35);

        if(UserProfile.Weight != null && UserProfile.Weight >= 35 && UserProfile.Weight <= 150)
            numberPicker.setValue(UserProfile.Weight);

        numberPicker.setWrapSelectorWheel(false);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with height, the new weight stays only in UserProfile until the next save.
                Weight.setText(numberPicker.getValue() + " kg");
                UserProfile.Weight = numberPicker.getValue();
                dlgWeight.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgWeight.dismiss();
            }
        });

        dlgWeight.show();
    }

    /**
     * The code of the row chosen in the Gender, Profession, Religion or Ethnicity spinner: the
     * last row is Other (99), every other row's code is its position.
     */
    private int GetSelectedValue(Spinner spinner)
    {
        int Position = spinner.getSelectedItemPosition();
        // For example, with five rows position 4 returns 99 and position 2 returns 2.
        return Position == spinner.getCount() - 1 ? 99 : Position;
    }

    /**
     * Compares the form with UserProfile to decide whether leaving needs the save prompt. The bio
     * counts only when a stored bio exists; each spinner is mapped to a value the same way
     * SaveProfile does it and compared by reference with !=. Height and weight are left out; their
     * dialogs write into UserProfile at once, so the model already matches the screen.
     */
    private boolean IsDataChanged()
    {
        return ((UserProfile.Bio != null && !UserProfile.Bio.equals(UserAbout.getText().toString())) ||
                (UserProfile.Gender != Models.Gender.fromValue(GetSelectedValue(GenderSpinner))) ||
                (UserProfile.SexualOrientation != Models.SexualOrientation.fromValue(SexualOrientationSpinner.getSelectedItemPosition())) ||
                (UserProfile.Intent != Models.Intent.fromValue(IntentSpinner.getSelectedItemPosition())) ||
                (UserProfile.HasKids != Models.HasKids.fromValue(HasKidsSpinner.getSelectedItemPosition())) ||
                (UserProfile.Smokes != Models.Smokes.fromValue(SmokesSpinner.getSelectedItemPosition())) ||
                (UserProfile.Drinks != Models.Drinks.fromValue(DrinksSpinner.getSelectedItemPosition())) ||
                (UserProfile.BodyFrame != Models.BodyFrame.fromValue(BodyFrameSpinner.getSelectedItemPosition())) ||
                (UserProfile.Education != Models.Education.fromValue(EducationSpinner.getSelectedItemPosition())) ||
                (UserProfile.Profession != Models.Profession.fromValue(GetSelectedValue(ProfessionSpinner))) ||
                (UserProfile.Religion != Models.Religion.fromValue(GetSelectedValue(ReligionSpinner))) ||
                (UserProfile.Ethnicity != Models.Ethnicity.fromValue(GetSelectedValue(EthnicitySpinner))));
    }

    /**
     * Returns true when the save prompt takes over the back press, and false, letting normal back
     * handling run, when nothing changed. Yes sets BackButtonPressed and saves, leaving only once
     * the save's subscriber finishes; No leaves at once through the activity's onBackPressed,
     * which does not pass through these key listeners and so does not prompt again.
     */
    private boolean HandleBackPressed()
    {
        boolean Res = false;

        if(IsDataChanged())
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getActivity().getResources().getString(R.string.title_save_changes));
            alertDialog.setMessage(getActivity().getResources().getString(R.string.dlg_save_changes));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BackButtonPressed = true;
                    SaveProfile();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            alertDialog.show();

            Res = true;
        }

        return Res;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events, so that the back key
        // reaches the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                // Back is acted on at key-up, so consuming the up event here keeps the activity
                // from handling that press.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return HandleBackPressed();
                }
                return false;
            }
        });

        // While UserAbout has focus it receives the key events instead of the root, so it needs
        // the same back handling.
        UserAbout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return HandleBackPressed();
                }
                return false;
            }
        });

        // The screen name sent to the tracker is this class's simple name.
        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        if (mTracker != null) {
            mTracker.setScreenName(getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Copies the bio and every spinner into UserProfile, then sends the whole object; height and
     * weight are already in it from their dialogs. UserProfile is changed before the request, so
     * it keeps these edits even if the save fails.
     */
    private void SaveProfile()
    {
        UserProfile.Bio = UserAbout.getText().toString();

        // Gender, Profession, Religion and Ethnicity go through GetSelectedValue so their last row
        // maps to 99; the rest use the row position as the value.
        UserProfile.Gender = Models.Gender.fromValue(GetSelectedValue(GenderSpinner));
        UserProfile.SexualOrientation = Models.SexualOrientation.fromValue(SexualOrientationSpinner.getSelectedItemPosition());
        UserProfile.Intent = Models.Intent.fromValue(IntentSpinner.getSelectedItemPosition());
        UserProfile.HasKids = Models.HasKids.fromValue(HasKidsSpinner.getSelectedItemPosition());
        UserProfile.Smokes = Models.Smokes.fromValue(SmokesSpinner.getSelectedItemPosition());
        UserProfile.Drinks = Models.Drinks.fromValue(DrinksSpinner.getSelectedItemPosition());
        UserProfile.BodyFrame = Models.BodyFrame.fromValue(BodyFrameSpinner.getSelectedItemPosition());
        UserProfile.Education = Models.Education.fromValue(EducationSpinner.getSelectedItemPosition());
        UserProfile.Profession = Models.Profession.fromValue(GetSelectedValue(ProfessionSpinner));
        UserProfile.Religion = Models.Religion.fromValue(GetSelectedValue(ReligionSpinner));
        UserProfile.Ethnicity = Models.Ethnicity.fromValue(GetSelectedValue(EthnicitySpinner));

        IProfileService ProfileService = Api.getService(IProfileService.class);

        mCompositeSubscription.add(ProfileService.SaveProfile(UserProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveProfileSubscriber()));

        // As in UpdateRelationshipStatus, the dialog is assigned after subscribing and dismissed
        // by SaveProfileSubscriber.
        mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));
    }

    /**
     * Resets the selection and rebuilds the grid and primary picture from Photos; the new list and
     * adapter also drop any selection tints.
     */
    private void BindProfilePhotos(List<Models.UserPhoto> Photos)
    {
        SelectedPhotos = new ArrayList<Long>();

        // The first photo is shown separately as the primary picture
        ArrayList<Models.UserPhoto> AdapterPhotos = new ArrayList<Models.UserPhoto>(Photos);
        // Working on a copy keeps the removal of the first photo from touching the profile's own
        // list.
        if(AdapterPhotos.size() > 0)
            AdapterPhotos.remove(0);

        mProfilePicsAdapter = new ProfilePicsAdapter(getActivity(), AdapterPhotos);
        ProfilePicsGrid.setAdapter(mProfilePicsAdapter);
        // Hides the grid's built-in selection highlight; selection is shown by the tints instead.
        ProfilePicsGrid.getSelector().setAlpha(0);

        // With no photos, PrimaryPic shows the layout's default image again.
        if(Photos.size() > 0)
            ImageUtil.displayImage(PrimaryPic, App.AppSettings.PhotosBaseUrl + "mediumlarge/" + Photos.get(0).FileName, null);
        else
            PrimaryPic.setImageResource(R.drawable.default_image);
    }

    /**
     * Keeps the action mode in step with SelectedPhotos: it ends the mode at zero, starts it at
     * the first selection, and shows swap only at exactly two. startActionMode calls
     * onCreateActionMode before returning, which sets mActionMode and ActionMenu for the lines
     * below.
     */
    private void HandleActionMode(){

        if (SelectedPhotos.size() == 0) {
            if(mActionMode != null) {
                // Finishing runs onDestroyActionMode, which rebinds the photos.
                mActionMode.finish();
            }
        }
        else if(SelectedPhotos.size() == 1 && !IsActionModeStarted)
        {
            getActivity().startActionMode(mContentSelectionActionModeCallback);
            IsActionModeStarted = true;
        }

        MenuItem SwapMenuItem = ActionMenu.findItem(R.id.swap_position);

        // Swap needs exactly two photos; for example, with a third selected it is hidden again.
        if(SelectedPhotos.size() == 2)
        {
            SwapMenuItem.setVisible(true);
        }
        else
        {
            SwapMenuItem.setVisible(false);
        }

        // For example, with two photos selected the title string is formatted with 2.
        mActionMode.setTitle(String.format(getResources().getString(R.string.title_photos_selected), SelectedPhotos.size()));
    }

    /**
     * The contextual bar for selected photos; it records its mode and menu so the rest of the
     * fragment can update them.
     */
    private ActionMode.Callback mContentSelectionActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile_cab, menu);
            mode.setTitle(R.string.title_edit_photos);
            mActionMode = mode;
            ActionMenu = menu;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            IProfileService ProfileService = Api.getService(IProfileService.class);

            // Delete sends all selected ids as one string; for example, a selection of [12, 34]
            // becomes "12,34".
            if(item.getItemId() == R.id.delete_entry && SelectedPhotos.size() > 0)
            {
                // Comma-separated list of the selected photo ids
                String PhotoIDs = SelectedPhotos.toString().replace("[", "").replace("]", "").replace(", ", ",");

                mCompositeSubscription.add(ProfileService.DeleteProfilePhotos(PhotoIDs)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(DeleteProfilePhotosSubscriber()));

                mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));
            }

            // Swap runs only with exactly two selected ids and passes them in tap order.
            if(item.getItemId() == R.id.swap_position && SelectedPhotos.size() == 2)
            {
                mCompositeSubscription.add(ProfileService.SwapPhotoOrder(SelectedPhotos.get(0), SelectedPhotos.get(1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SwapPhotosSubscriber()));

                mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));
            }

            // Every item click reports handled, even when its size check fails and nothing is
            // sent.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the flag lets the next first selection start a new mode; rebinding empties
            // SelectedPhotos and redraws every photo without its tint.
            IsActionModeStarted = false;
            BindProfilePhotos(UserProfile.Photos);
        }
    };

    @Override
    public void onDestroyView() {
        // Finishing first lets onDestroyActionMode rebind while the views still exist;
        // unsubscribing then keeps any pending reply from reaching a subscriber that touches this
        // view.
        if(mActionMode != null)
            mActionMode.finish();

        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
        super.onDestroyView();
    }

    /**
     * Handles the delete reply. On success it stores the returned profile, ends the action mode,
     * then replaces UserProfile and rebinds so the deleted photos disappear, and posts
     * ProfileUpdatedEvent. Completion and error both dismiss the progress dialog; a RetrofitError
     * goes to RestErrorHandler, any other error shows its message in a toast.
     */
    private Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>> DeleteProfilePhotosSubscriber()
    {
        return new Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                if(e instanceof RetrofitError)
                {
                    RestErrorHandler.HandleError((RetrofitError)e, getActivity());
                }
                else
                {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object> res) {

                AppPrefs.saveUserProfile(res.Data);

                // Ending the mode first rebinds with the old photos; the later rebind uses the
                // server's list.
                if(mActionMode != null)
                    mActionMode.finish();

                UserProfile = res.Data;
                BindProfilePhotos(UserProfile.Photos);

                BusProvider.getInstance().post(new ProfileUpdatedEvent());
            }
        };
    }

    /**
     * Handles the save reply. On success it stores the returned profile and posts
     * ProfileUpdatedEvent but keeps the UserProfile already filled by SaveProfile. If the save
     * began from the Yes button of the back prompt, both completion and error leave the screen, so
     * a failed save still closes it after the error is shown.
     */
    private Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>> SaveProfileSubscriber()
    {
        return new Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
                // onCompleted follows onNext, so the stored profile and success toast come before
                // leaving.
                if(BackButtonPressed)
                    getActivity().onBackPressed();
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                if(e instanceof RetrofitError)
                {
                    RestErrorHandler.HandleError((RetrofitError)e, getActivity());
                }
                else
                {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if(BackButtonPressed)
                    getActivity().onBackPressed();
            }

            @Override
            public void onNext(com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object> res) {

                AppPrefs.saveUserProfile(res.Data);
                BusProvider.getInstance().post(new ProfileUpdatedEvent());
                
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ProfileSaved), Toast.LENGTH_LONG).show();

            }
        };
    }


    /**
     * Same handling as the delete reply, for a swap: the returned profile carries the new photo
     * order, which the rebind shows.
     */
    private Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>> SwapPhotosSubscriber()
    {
        return new Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                if(e instanceof RetrofitError)
                {
                    RestErrorHandler.HandleError((RetrofitError)e, getActivity());
                }
                else
                {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object> res) {

                AppPrefs.saveUserProfile(res.Data);

                if(mActionMode != null)
                    mActionMode.finish();

                UserProfile = res.Data;

                BindProfilePhotos(UserProfile.Photos);

                BusProvider.getInstance().post(new ProfileUpdatedEvent());

            }
        };
    }

    /**
     * Handles the relationship-status reply: it stores and adopts the returned profile and re-runs
     * SetProfileProperties, which rebuilds every spinner and the bio from it, so unsaved changes
     * on screen are replaced by the server's values.
     */
    private Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>> UpdateRelationshipStatusSubscriber()
    {
        return new Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                if(e instanceof RetrofitError)
                {
                    RestErrorHandler.HandleError((RetrofitError)e, getActivity());
                }
                else
                {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile,Object> res) {

                AppPrefs.saveUserProfile(res.Data);

                if(mActionMode != null)
                    mActionMode.finish();

                UserProfile = res.Data;
                SetProfileProperties(UserProfile);

                BusProvider.getInstance().post(new ProfileUpdatedEvent());


            }
        };
    }

    /**
     * The menu is inflated and the title set, then the whole menu is cleared, which removes the
     * inflated items as well, so this fragment adds no items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_myprofile, menu);

        // The cast needs the host to be an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.title_edit_profile));

        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
