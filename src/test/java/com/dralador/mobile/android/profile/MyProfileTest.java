/*
 * Tests user fb1's own profile screens on a fixed phone-sized configuration: my profile, edit
 * profile, photo selection, relationship status, Facebook albums and cropping. Start signs in and
 * creates the MainActivity stored in Main; every other helper works on Main, so Start must run
 * first. Current is the fragment in content_frame, and V looks views up inside it, which makes
 * helpers see the new screen after each navigation. The navigation helpers each wait for their
 * target fragment before returning, and later ones build on earlier ones: OpenEditProfile opens my
 * profile, and OpenAlbums opens edit profile. Results are compared between the device's saved
 * profile (Stored), the server's copy (ServerProfile) and the text on screen.
 */
package com.dralador.mobile.android.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralador.mobile.android.AppTestBase;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.chat.ChatContactsFragment;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.FBPermissionsActivity;
import com.dralador.mobile.android.common.jazzypager.JazzyViewPager;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.facebook.AccessToken;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My profile, edit profile, relationship status and photos from Facebook (user fb1). */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyProfileTest extends AppTestBase {
    /**
     * The full permission set used when a test needs albums and photos. The relationship test
     * grants fewer so that the app has to ask for the rest.
     */
    private static final String Permissions = "public_profile,user_birthday,user_photos,user_relationships";
    /**
     * Set by Start and used by every helper; it stays null until Start runs.
     */
    private MainActivity Main;

    @Test
    public void MyProfileShowsTheSavedCopyAtOnceThenTheServersOnePagePerPhoto() throws Exception {
        Start();
        // the server's copy has one photo less than the one saved on the device
        Call("DELETE", "/profiles/photos?PhotoIds=" + Stored().Photos.get(2).Id, null);
        // A one-element array so the anonymous callback can store the page count it sees.
        int[] firstPages = {-1};
        // The callback records the pager's page count at the moment the fragment's view is
        // created, before the server's answer arrives; that gives 3 pages from the saved copy. The
        // false argument keeps the callback off child fragment managers.
        Main.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                firstPages[0] = ((ViewPager) v.findViewById(R.id.profile_photo_view_pager)).getAdapter().getCount();
            }
        }, false);
        OpenMyProfile();
        assertEquals(3, firstPages[0]);
        ViewPager pager = V(R.id.profile_photo_view_pager);
        // The server's copy has one photo fewer, so the pager settles at 2 pages.
        WaitFor(() -> pager.getAdapter().getCount() == 2);
        // Dots reports the filled dot's index and the dot count: the first of two dots, then the
        // second of two after moving.
        assertArrayEquals(new int[]{0, 2}, Dots(V(R.id.indicator)));
        pager.setCurrentItem(1, false);
        assertArrayEquals(new int[]{1, 2}, Dots(V(R.id.indicator)));
    }

    @Test
    public void EditProfileSavesTheFormAndBackWithoutSavingKeepsTheSavedOne() throws Exception {
        Start();
        OpenEditProfile();
        EditText about = V(R.id.UserAbout);
        assertEquals("Coffee, football and long walks by the river.", about.getText().toString());
        assertEquals("Male", ((Spinner) V(R.id.Gender)).getSelectedItem().toString());
        // The height dialog must open at 182 and is set to 175; weight goes from 80 to 76 in the
        // same way.
        Pick(R.id.Height, R.id.HeightPicker, 182, 175);
        Pick(R.id.Weight, R.id.WeightPicker, 80, 76);
        about.setText("Tea and trains.");
        ((Spinner) V(R.id.Smokes)).setSelection(Models.Smokes.Occassionaly.getValue());
        V(R.id.btnSaveProfile).performClick();
        WaitFor(() -> "Profile saved.".equals(ShadowToast.getTextOfLatestToast()));

        // An unsaved change. Pressing back must prompt, and choosing the negative button must
        // leave the saved values in place.
        about.setText("Not to be kept");
        PressBack();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save changes?", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WaitFor(() -> Current() instanceof MyProfileFragment);
        Settle();
        assertEquals("Tea and trains.", Text(R.id.UserAbout));
        assertEquals("175 cm", Text(R.id.Height));
        assertEquals("76 kg", Text(R.id.Weight));
        assertEquals("Occasionally", Text(R.id.Smokes));
        Models.UserProfile server = ServerProfile();
        // The three server fields are joined into one string so a single assertion covers them
        // all.
        assertEquals("Tea and trains. 175 76", server.Bio + " " + server.Height + " " + server.Weight);
    }

    @Test
    public void TwoSelectedPhotosAreSwappedAndSelectedPhotosDeleted() throws Exception {
        Start();
        OpenEditProfile();
        GridView grid = V(R.id.ProfilePicsGrid);
        // The primary photo and grid cell 0 are selected, making the two photos the swap action
        // needs.
        V(R.id.PrimaryPic).performClick();
        ClickCell(grid, 0);
        MenuItemView(R.id.swap_position).performClick();
        // After the swap the first two file names have traded places.
        WaitFor(() -> Files(Stored()).equals("u1_2.png u1_1.png u1_3.png"));

        ClickCell(grid, 0);
        ClickCell(grid, 1);
        MenuItemView(R.id.delete_entry).performClick();
        // Deleting cells 0 and 1 leaves only u1_2.png. That matches cells 0 and 1 holding the two
        // photos after the primary one in the swapped order.
        WaitFor(() -> Files(Stored()).equals("u1_2.png"));
        assertEquals("u1_2.png", Files(ServerProfile()));
    }

    @Test
    public void SwapIsOfferedOnlyForExactlyTwoPhotosAndUnselectingAllEndsTheSelection() throws Exception {
        Start();
        OpenEditProfile();
        GridView grid = V(R.id.ProfilePicsGrid);
        ClickCell(grid, 0);
        // With one photo selected the bar offers delete but not swap.
        assertNotNull(MenuItemView(R.id.delete_entry));
        assertNull(MenuItemView(R.id.swap_position));
        ClickCell(grid, 1);
        assertNotNull(MenuItemView(R.id.swap_position));
        // Selecting the primary makes three selected, which hides swap again.
        V(R.id.PrimaryPic).performClick();
        assertNull(MenuItemView(R.id.swap_position));
        // Clicking both cells and then the primary unselects all three. Idling the main looper
        // lets the bar close, after which no delete item is shown.
        ClickCell(grid, 0);
        ClickCell(grid, 1);
        V(R.id.PrimaryPic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MenuItemView(R.id.delete_entry));
    }

    @Test
    public void RelationshipStatusAsksFacebookForMissingPermissionsThenShowsTheNewStatus() throws Exception {
        Start();
        // The granted permissions lack user_relationships, so the app must start
        // FBPermissionsActivity to ask for it.
        FacebookLogin("public_profile,user_photos");
        OpenEditProfile();
        V(R.id.tvRelationshipStatus).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which starts the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult ask = shadowOf(Main).getNextStartedActivityForResult();
        assertEquals(FBPermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());

        // The permissions activity runs against the stub, and its real result code and intent are
        // then handed back to Main.
        FBPermissionsActivity facebook = Robolectric.buildActivity(FBPermissionsActivity.class, ask.intent).setup().get();
        WaitFor(facebook::isFinishing);
        shadowOf(Main).receiveResult(ask.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        WaitFor(() -> "Single".equals(Text(R.id.tvRelationshipStatus)));
        assertEquals(Models.RelationshipStatus.Single, ServerProfile().RelationshipStatus);
    }

    @Test
    public void AlbumsListOnlySharedOnesAnAlbumShowsAllPagesAndASmallPhotoIsRefused() throws Exception {
        Start();
        FacebookLogin(Permissions);
        RecyclerView albums = OpenAlbums();
        // Only two albums are listed; the second is expected to show all seven of its photos.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Profile Pictures", AlbumName(albums, 0));
        assertEquals("Summer in Cornwall", AlbumName(albums, 1));
        assertEquals(7, OpenAlbum(albums, 1).getAdapter().getCount());

        // After going back, the album list is waited on until it has both children again, since
        // the list's views are laid out anew.
        Main.onBackPressed();
        WaitFor(() -> Current() instanceof FacebookAlbumsFragment && ((RecyclerView) V(R.id.FBAlbumsRecyclerView)).getChildCount() == 2);
        // The second photo of the first album is too small: it must raise the error dialog and
        // leave the photo list on screen.
        ClickCell(OpenAlbum(V(R.id.FBAlbumsRecyclerView), 0), 1);
        assertEquals(Main.getString(R.string.error_photo_small), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Current() instanceof FbAlbumPhotosFragment);
    }

    @Test
    public void ACropUnder720IsRefusedAndAGoodCropUploadsAndShowsInMyProfile() throws Exception {
        Start();
        FacebookLogin(Permissions);
        // The first photo of the first album opens the crop screen.
        ClickCell(OpenAlbum(OpenAlbums(), 0), 0);
        // Waits until the crop view's image holds the full 1080-wide bitmap, so crop-window
        // coordinates are taken from the loaded photo.
        WaitFor(() -> Current() instanceof PhotoCropFragment && ((BitmapDrawable) ((ImageView)
                ((ViewGroup) V(R.id.CropImageView)).getChildAt(0)).getDrawable()).getBitmap().getWidth() == 1080);
        Settle();
        // the crop window starts as the whole (square) photo
        assertEquals(1080f, ((CropImageView) V(R.id.CropImageView)).getActualCropRect().width(), 1f);
        // Child 1 of the crop view is the overlay that handles the crop-window touches.
        View overlay = ((ViewGroup) V(R.id.CropImageView)).getChildAt(1);
        // The crop window's current edges are read from the cropper's Edge values, and the start
        // corner is kept for restoring it later.
        float left = Edge.LEFT.getCoordinate(), top = Edge.TOP.getCoordinate();
        float middle = (left + Edge.RIGHT.getCoordinate()) / 2;
        // The top-left corner moves right and down by the same distance, to the horizontal middle,
        // halving the window's width while keeping it square. For example, a window from 0 to 1080
        // becomes 540 to 1080.
        Drag(overlay, left, top, middle, middle - left + top);
        V(R.id.btnSaveCrop).performClick();
        assertEquals(Main.getString(R.string.error_selection_small), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Dragging the corner from where it now is back to the saved start restores the
        // whole-photo crop.
        Drag(overlay, Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), left, top);
        V(R.id.btnSaveCrop).performClick();
        WaitFor(() -> Current() instanceof EditProfileFragment);
        OpenMyProfile();
        // After the upload, my profile shows 4 photo pages.
        WaitFor(() -> ((ViewPager) V(R.id.profile_photo_view_pager)).getAdapter().getCount() == 4);
    }

    @Test
    public void OtherShowsOnAMatchsProfileAndMyProfileAndTheLastRowSavesOther() throws Exception {
        Start();
        // Lucy (religion and ethnicity Other) is Tom's 12th match, on the third page
        JazzyViewPager cards = (JazzyViewPager) Main.findViewById(R.id.JazzyViewPager);
        WaitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        // Each pass jumps to the last card to load another page; three passes at most are allowed
        // to reach the 12th card.
        for (int i = 0; i < 3 && cards.getAdapter().getCount() < 12; i++) {
            cards.setCurrentItem(cards.getAdapter().getCount() - 1, false);
            Settle();
        }
        // Index 11 is the 12th card. Settling lets its view be created before it is tapped.
        cards.setCurrentItem(11, false);
        Settle();
        cards.findViewFromObject(11).performClick();
        WaitFor(() -> Current() instanceof UserProfileFragment);
        assertEquals("Other Other", Text(R.id.Religion) + " " + Text(R.id.Ethnicity));

        OpenEditProfile();
        Spinner religion = V(R.id.Religion);
        // The last spinner entry is the one that is then saved as Other on the server.
        religion.setSelection(religion.getCount() - 1);
        V(R.id.btnSaveProfile).performClick();
        WaitFor(() -> "Profile saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Models.Religion.Other, ServerProfile().Religion);
        PressBack();
        WaitFor(() -> Current() instanceof MyProfileFragment);
        Settle();
        assertEquals("Other", Text(R.id.Religion));
        // Reopening edit profile checks that the spinner is restored to Other from the saved
        // profile.
        V(R.id.btnEditProfile).performClick();
        WaitFor(() -> Current() instanceof EditProfileFragment);
        assertEquals("Other", ((Spinner) V(R.id.Religion)).getSelectedItem().toString());
    }

    @Test
    public void AProfileWithoutRelationshipStatusOpensInMyProfileAndEditProfile() throws Exception {
        Start();
        Models.UserProfile profile = Stored();
        // The status is cleared both in the saved profile and on the server, the server copy being
        // serialised with the app's date format. Edit profile must then still open and fill its
        // form, shown by the gender spinner.
        profile.RelationshipStatus = null;
        new AppPreferences(RuntimeEnvironment.getApplication()).saveUserProfile(profile);
        Call("POST", "/profiles/me", new GsonBuilder().setDateFormat(Api.DateFormat).create().toJson(profile));
        OpenEditProfile();
        assertEquals("Male", ((Spinner) V(R.id.Gender)).getSelectedItem().toString());
    }

    @Test
    public void AChatNotificationTappedWhileFacebookAnswersAnAlbumOrItsPhotosOpensTheChats() throws Exception {
        Start();
        FacebookLogin(Permissions);
        RecyclerView albums = OpenAlbums();
        // the photo permission is taken back: Facebook refuses the photos, then lists no albums
        FacebookLogin("public_profile");
        View item = albums.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Raw touch events tap the first album without waiting for its photos, because here
        // Facebook's answer must come only after the notification.
        albums.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, item.getLeft() + 10, item.getTop() + 10, 0));
        albums.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, item.getLeft() + 10, item.getTop() + 10, 0));
        TapChatNotificationBeforeFacebookAnswers();
        OpenEditProfile();
        ((GridView) V(R.id.ProfilePicsGrid)).performItemClick(null, 2, 0);
        TapChatNotificationBeforeFacebookAnswers();
    }

    private void Start() throws Exception {
        SignIn("fb1");
        Main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What a finished Facebook login leaves: the current token with these permissions. */
    private void FacebookLogin(String Granted) throws Exception {
        // The stub issues a token for the given comma-separated permissions, and that token
        // becomes the current Facebook token with no declined permissions.
        String token = Call("POST", "/graph/stub/login?user=fb1&permissions=" + Granted, null).get("token").getAsString();
        AccessToken.setCurrentAccessToken(new AccessToken(token, "fb1", Arrays.asList(Granted.split(",")), new ArrayList<String>()));
    }

    private void OpenMyProfile() {
        ListView drawer = (ListView) Main.findViewById(R.id.left_drawer);
        // Drawer position 1 opens my profile.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        WaitFor(() -> Current() instanceof MyProfileFragment);
    }

    private void OpenEditProfile() {
        OpenMyProfile();
        V(R.id.btnEditProfile).performClick();
        WaitFor(() -> Current() instanceof EditProfileFragment);
    }

    /** Opens the tapped screen, which asks Facebook, and at once the chats; the answer comes after. */
    private void TapChatNotificationBeforeFacebookAnswers() {
        // The tapped screen's transaction is committed first, so its loading dialog exists and can
        // be captured.
        Main.getFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        Intent chats = new Intent(Main, MainActivity.class).putExtra("NotificationType",
                com.dralador.mobile.android.common.Models.NotificationType.ChatMessage);
        // onNewIntent is protected, so it is called by reflection with a chat-notification intent.
        ReflectionHelpers.callInstanceMethod(Main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, chats));
        Main.getFragmentManager().executePendingTransactions();
        // Once Facebook's late answer closes the loading dialog, the chats must still be on
        // screen, meaning the answer did not navigate away.
        WaitFor(() -> !loading.isShowing());
        assertTrue(Current() instanceof ChatContactsFragment);
    }

    /** Edit profile's first free photo cell opens the albums. */
    private RecyclerView OpenAlbums() {
        OpenEditProfile();
        // Cell 2 is the first free photo cell for fb1's seeded photos.
        ClickCell(V(R.id.ProfilePicsGrid), 2);
        WaitFor(() -> Current() instanceof FacebookAlbumsFragment && ((RecyclerView) V(R.id.FBAlbumsRecyclerView)).getChildCount() > 0);
        return V(R.id.FBAlbumsRecyclerView);
    }

    /** Taps an album and waits for its photos. */
    private GridView OpenAlbum(RecyclerView Albums, int Position) {
        View item = Albums.getChildAt(Position);
        // A tap is sent as touches at one point inside the item, since a RecyclerView item has no
        // item-click call of its own.
        Drag(Albums, item.getLeft() + 10, item.getTop() + 10, item.getLeft() + 10, item.getTop() + 10);
        WaitFor(() -> Current() instanceof FbAlbumPhotosFragment && ((GridView) V(R.id.gvAlbumPhotos)).getAdapter() != null);
        Settle();
        return V(R.id.gvAlbumPhotos);
    }

    private static String AlbumName(RecyclerView Albums, int Position) {
        return ((TextView) Albums.getChildAt(Position).findViewById(R.id.AlbumName)).getText().toString();
    }

    /** A finger down at From, moved to To and lifted (From == To is a tap). */
    private static void Drag(View Target, float FromX, float FromY, float ToX, float ToY) {
        long t = SystemClock.uptimeMillis();
        Target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, FromX, FromY, 0));
        Target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, ToX, ToY, 0));
        Target.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, ToX, ToY, 0));
        // Idling the main looper runs any work the gesture posted, such as clicks, before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ClickCell(GridView Grid, int Position) {
        // The cell's own view is passed so the grid's item listener receives the same view a real
        // tap would give.
        Grid.performItemClick(Grid.getChildAt(Position), Position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Height or weight: the label opens its dialog, which starts at the profile's value. */
    private void Pick(int Label, int PickerId, int From, int To) {
        V(Label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(PickerId);
        // The picker must open at the profile's current value before the new one is set and saved.
        assertEquals(From, picker.getValue());
        picker.setValue(To);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    private void PressBack() {
        // A down and an up event are both sent through the decor view, as a real key press would
        // be.
        Main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The shown item of the photo selection bar with this id, or null. */
    private View MenuItemView(int Id) {
        return MenuItemView(Main.getWindow().getDecorView(), Id);
    }

    /**
     * Searches the view tree depth first and returns the first shown menu item view with this id.
     * Hidden items are skipped, so an action taken off the bar reads as null.
     */
    private static View MenuItemView(View Root, int Id) {
        if (Root instanceof MenuView.ItemView && Root.isShown() && ((MenuView.ItemView) Root).getItemData().getItemId() == Id) {
            return Root;
        }
        View found = null;
        for (int i = 0; Root instanceof ViewGroup && found == null && i < ((ViewGroup) Root).getChildCount(); i++) {
            found = MenuItemView(((ViewGroup) Root).getChildAt(i), Id);
        }
        return found;
    }

    /** The indicator's dots as drawn: {index of the filled one, count}. */
    private static int[] Dots(View Indicator) {
        int[] dots = {-1, 0};
        // The canvas counts drawCircle calls and records the index of the one drawn with a fill
        // style. Two dots with the second filled give {1, 2}.
        Indicator.draw(new Canvas(Bitmap.createBitmap(Indicator.getWidth(), Indicator.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots[0] = paint.getStyle() == Paint.Style.FILL ? dots[1] : dots[0];
                dots[1]++;
            }
        });
        return dots;
    }

    private Fragment Current() {
        return Main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T V(int Id) {
        return (T) Current().getView().findViewById(Id);
    }

    private String Text(int Id) {
        return ((TextView) V(Id)).getText().toString();
    }

    private static Models.UserProfile Stored() {
        return new AppPreferences(RuntimeEnvironment.getApplication()).getUserProfile();
    }

    private Models.UserProfile ServerProfile() throws Exception {
        // The response's Data element is parsed with the app's date format so that the profile's
        // dates read back.
        return new GsonBuilder().setDateFormat(Api.DateFormat).create().fromJson(Call("GET", "/profiles/me", null).get("Data"), Models.UserProfile.class);
    }

    private static String Files(Models.UserProfile Profile) {
        // File names are joined by single spaces, for example "u1_2.png u1_1.png u1_3.png", so a
        // whole photo order can be compared as one string.
        return Profile.Photos.stream().map(photo -> photo.FileName).collect(Collectors.joining(" "));
    }
}
