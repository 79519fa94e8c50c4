/*
 * Handles clicks on two menu sets of the fragment, chosen by menuGroup. The nonzero set switches
 * between the view states held in the fragment's isFullscreenMode and isSingleAppView flags,
 * animating toolbarContainer and controlPanel and setting system UI values, or it sends key codes
 * through sendKeyCode. The zero set shows two dialogs, moves clipboard text between the phones,
 * starts the file-picking or configuration activities, starts or stops the connection, and offers
 * a rotation choice. Many branches depend on AppState.isHosting and AppState.mode. Every path
 * returns false except the three that start an activity.
 */
package app.remote;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolix.screenonpcviewer.ConfigActivity;
import com.mivolix.screenonpcviewer.FileMultiChooseActivity;

import java.util.ArrayList;

import compat.PermissionHelper;
import dialog.MessageDialog;
import dialog.MessageParams;
import transfer.MessageDialogBuilder;

public final class MainMenuClickListener implements ActionMenuView.OnMenuItemClickListener {
    // 0 selects the main menu items, any other value the second set of items
    public final int menuGroup;
    public final RemoteScreenFragment owner;

    public MainMenuClickListener(RemoteScreenFragment owner, int menuGroup) {
        this.menuGroup = menuGroup;
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Nonzero group: only view toggles and key sends; an unknown id falls through to return
        // false.
        if (this.menuGroup != 0) {
            RemoteScreenFragment fragment = owner;
            int menuItemId = item.getItemId();
            // Toggles isSingleAppView. Turning it off always hides the control panel and shows the
            // hint. Turning it on shows the panel only in portrait; in landscape the panel stays
            // hidden.
            if (menuItemId == 2131230863) {
                Window window = fragment.getHostActivity().getWindow();
                if (fragment.isSingleAppView) {
                    // The system UI value also depends on isFullscreenMode, so each combination of
                    // the two flags gets its own value.
                    if (fragment.isFullscreenMode) {
                        window.getDecorView().setSystemUiVisibility(5890);
                    } else {
                        window.getDecorView().setSystemUiVisibility(5894);
                    }
                    // The panel slides to panelHiddenY over 250 ms, while its visibility changes
                    // at once.
                    fragment.controlPanel.animate().y(fragment.panelHiddenY).setDuration(250L).start();
                    fragment.controlPanel.setVisibility(View.INVISIBLE);
                    fragment.hintLabel.setVisibility(View.VISIBLE);
                    fragment.isSingleAppView = false;
                } else {
                    if (fragment.isFullscreenMode) {
                        window.getDecorView().setSystemUiVisibility(5888);
                    } else {
                        window.getDecorView().setSystemUiVisibility(5892);
                    }
                    if (fragment.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        fragment.controlPanel.setVisibility(View.VISIBLE);
                        fragment.hintLabel.setVisibility(View.INVISIBLE);
                        fragment.controlPanel.animate().y(fragment.panelShownY).setDuration(250L).start();
                    } else {
                        fragment.controlPanel.animate().y(fragment.panelHiddenY).setDuration(250L).start();
                        fragment.controlPanel.setVisibility(View.INVISIBLE);
                        fragment.hintLabel.setVisibility(View.VISIBLE);
                    }
                    fragment.isSingleAppView = true;
                }
            } else if (menuItemId == 2131230864) {
                // Toggles isFullscreenMode. Both flags change together, so leaving this mode also
                // clears isSingleAppView, and entering it sets both.
                float heightDp;
                heightDp = fragment.topToolbar.getHeight() / fragment.getContext().getResources().getDisplayMetrics().density;
                heightDp = fragment.controlPanel.getHeight() / fragment.getContext().getResources().getDisplayMetrics().density;
                Window window = fragment.getHostActivity().getWindow();
                if (fragment.isFullscreenMode) {
                    // hide main toolbar
                    window.getDecorView().setSystemUiVisibility(5894);
                    // The toolbar moves to y 0 and is hidden, and showToolbarButton becomes
                    // visible in its place.
                    fragment.toolbarContainer.animate().y(0).setDuration(250L).start();
                    fragment.toolbarContainer.setVisibility(View.INVISIBLE);
                    fragment.showToolbarButton.setVisibility(View.VISIBLE);
                    fragment.controlPanel.animate().y(fragment.panelHiddenY).setDuration(250L).start();
                    fragment.controlPanel.setVisibility(View.INVISIBLE);
                    fragment.hintLabel.setVisibility(View.VISIBLE);
                    fragment.isFullscreenMode = false;
                    fragment.isSingleAppView = false;
                } else {
                    // The translation is reset first, so the slide starts from the layout position
                    // and ends at statusBarOffset.
                    fragment.toolbarContainer.setTranslationY(0);
                    fragment.toolbarContainer.setVisibility(View.VISIBLE);
                    fragment.showToolbarButton.setVisibility(View.INVISIBLE);
                    fragment.toolbarContainer.animate().y(fragment.statusBarOffset).setDuration(250L).start();

                    // As in the other toggle, the control panel is shown only in portrait.
                    if (fragment.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        fragment.controlPanel.setVisibility(View.VISIBLE);
                        fragment.hintLabel.setVisibility(View.INVISIBLE);
                        fragment.controlPanel.animate().y(fragment.panelShownY).setDuration(250L).start();
                    } else {
                        fragment.controlPanel.animate().y(fragment.panelHiddenY).setDuration(250L).start();
                        fragment.controlPanel.setVisibility(View.INVISIBLE);
                        fragment.hintLabel.setVisibility(View.VISIBLE);
                    }
                    window.getDecorView().setSystemUiVisibility(5888);
                    fragment.isFullscreenMode = true;
                    fragment.isSingleAppView = true;
                }
            } else if (menuItemId == 2131230865) {
                fragment.sendKeyCode(4);
            } else if (menuItemId == 2131230866) {
                fragment.sendKeyCode(3);
            } else if (menuItemId == 2131230867) {
                fragment.sendKeyCode(5);
            }
            // Always false for this group, even after an item was handled.
            return false;
        } else {
            RemoteScreenFragment fragment = owner;
            int menuItemId = item.getItemId();
            if (menuItemId == 2131230853) {
                // About dialog with the version information
                MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(fragment.getHostActivity());
                MessageParams params = (MessageParams) dialogBuilder.params;
                StringBuilder builder = new StringBuilder();
                String versionName = "unknown";
                PackageManager packageManager = fragment.getHostActivity().getPackageManager();
                int versionCode = -1;
                // If the package lookup fails, the dialog shows "unknown" and -1 as the version.
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(fragment.getContext().getPackageName(), 0);
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // keep the defaults
                }
                // The pieces are joined with <br> and parsed as HTML, so the website and contact
                // entries become tappable anchors.
                params.message = Html.fromHtml(builder.append(fragment.getContext().getString(2131623966))
                        .append("<br>" + fragment.getContext().getString(2131623968)).append(" " + versionName)
                        .append(" (" + fragment.getContext().getString(2131623967))
                        .append(" " + String.valueOf(versionCode) + ")")
                        .append("<br>" + fragment.getContext().getString(2131623964))
                        .append("<br>" + fragment.getContext().getString(2131623963))
                        .append("<br>Website <a href=\"https://www.vendor.example\">https://www.vendor.example</a>")
                        .append("<br>Contact <a href=\"mailto: info@vendor.example?subject=["
                                + fragment.getContext().getString(2131623966) + "]:\">info@vendor.example</a>").toString());
                params.buttonText = params.context.getText(2131623978);
                params.buttonListener = null;
                MessageDialog dialog = dialogBuilder.create();
                // The message view is looked up after show() and given LinkMovementMethod, so the
                // anchors in the text respond to taps.
                dialog.show();
                ((TextView) dialog.findViewById(android.R.id.message))
                        .setMovementMethod(LinkMovementMethod.getInstance());
            } else if (menuItemId == 2131230854) {
                // While hosting, the viewer's clipboard text is sent as packet 21. A null clip,
                // item or text ends the click with false and no toast.
                if (AppState.isHosting) {
                    ClipData clipData = fragment.clipboardManager.getPrimaryClip();
                    if (clipData == null) {
                        return false;
                    }
                    ClipData.Item item2 = clipData.getItemAt(0);
                    if (item2 == null) {
                        return false;
                    }
                    CharSequence cliptext = item2.coerceToText(fragment.getContext());
                    if (cliptext == null) {
                        return false;
                    }
                    // Only the string carries data; every numeric argument is 0.
                    fragment.sendPacket(21, 0, 0, cliptext.toString(), 0, 0, 0);
                    Toast toast = Toast.makeText(fragment.getContext(), "Clipboard data of Viewer Phone has been copied to Server Phone", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(fragment.getContext(), "Need start Viewer before copy text", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (menuItemId == 2131230855) {
                // From mode 29 up, key code 44 is sent instead. Below that, the text held in
                // AppState.deviceName is put on this phone's clipboard, and a null value gives a
                // toast and false.
                if (AppState.mode >= 29) {
                    fragment.sendKeyCode(44);
                } else {
                    String clipText = AppState.deviceName;
                    if (clipText == null) {
                        Toast toast = Toast.makeText(fragment.getContext(), "Need start Viewer and copy data on the Server phone first", Toast.LENGTH_SHORT);
                        toast.show();
                        return false;
                    }
                    ClipData clip = ClipData.newPlainText("ScreenOnPC", clipText);
                    fragment.clipboardManager.setPrimaryClip(clip);
                    Toast toast = Toast.makeText(fragment.getContext(), "Clipboard data of Server Phone has been copied to Viewer Phone", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (menuItemId == 2131230856) {
                // Dialog with the link to the viewer's web page
                MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(fragment.getHostActivity());
                Spanned spanned = Html.fromHtml("<a href=\"https://www.vendor.example/screenonpc-android-viewer\">https://www.vendor.example/screenonpc-android-viewer</a>");
                MessageParams params = (MessageParams) dialogBuilder.params;
                params.message = spanned;
                params.buttonText = fragment.getContext().getString(2131623978);
                params.buttonListener = null;
                MessageDialog dialog = dialogBuilder.create();
                dialog.show();
                ((TextView) dialog.findViewById(android.R.id.message))
                        .setMovementMethod(LinkMovementMethod.getInstance());
            } else if (menuItemId == 2131230860) {
                // File transfer needs hosting. While AppState.isLocked is set, the click returns
                // false without any message.
                if (AppState.isHosting) {
                    if (AppState.isLocked) {
                        return false;
                    }
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    Context context = fragment.getContext();
                    // Starts true, so on Android 13 and up, or with a null context, no permission
                    // is checked and the picker opens.
                    boolean isAllGranted = true;
                    // Storage permissions are only checked below Android 13
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        if (context != null) {
                            for (String permission : permissions) {
                                int permissionStatus = PermissionHelper.checkSelfPermission(context, permission);
                                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                                    isAllGranted = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (isAllGranted) {
                        // Below Android 11, the app's own multi-choose activity opens with request
                        // code 200. From 11 up, the system document picker opens with request code
                        // 400 and allows several files of any type.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            fragment.startActivityForRequest(200, new Intent(
                                    fragment.getHostActivity(), FileMultiChooseActivity.class));
                            return true;
                        }
                        // clipboardHistory is created if it is still null before the picker
                        // starts.
                        if (AppState.clipboardHistory == null) {
                            AppState.clipboardHistory = new ArrayList<>();
                        }
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        fragment.startActivityForRequest(400, intent);
                        return true;
                    } else {
                        // With a missing permission, the permissions are requested with code 100
                        // instead, no picker opens on this click, and false is returned.
                        PermissionHelper.requestPermissions(fragment.getHostActivity(), permissions, 100);
                    }
                } else {
                    Toast toast = Toast.makeText(fragment.getContext(), "Need start Viewer before transfer a file", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (menuItemId == 2131230861) {
                // Without hosting, only a toast is shown and nothing is sent.
                if (!AppState.isHosting) {
                    Toast toast = Toast.makeText(fragment.getContext(), "Need start Viewer before transfer a file", Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                }
                // The second argument of packet 40 is 1 from mode 30 up and 0 below.
                if (AppState.mode >= 30) {
                    fragment.sendPacket(40, 1, 0, "", 0, 0, 0);
                } else {
                    fragment.sendPacket(40, 0, 0, "", 0, 0, 0);
                }
                // After the packet is sent, the views take the same hidden state as when
                // full-screen mode is left in the other group, with both flags cleared.
                fragment.getHostActivity().getWindow().getDecorView().setSystemUiVisibility(5894);
                fragment.toolbarContainer.animate().y(0).setDuration(250L).start();
                fragment.toolbarContainer.setVisibility(View.INVISIBLE);
                fragment.showToolbarButton.setVisibility(View.VISIBLE);
                fragment.controlPanel.animate().y(fragment.panelHiddenY).setDuration(250L).start();
                fragment.controlPanel.setVisibility(View.INVISIBLE);
                fragment.hintLabel.setVisibility(View.VISIBLE);
                fragment.isFullscreenMode = false;
                fragment.isSingleAppView = false;
            } else if (menuItemId == 2131230862) {
                // Configuration screen, started with request code 300; this click returns true.
                Intent configIntent = new Intent(fragment.getHostActivity(), ConfigActivity.class);
                fragment.startActivityForRequest(300, configIntent);
                return true;
            } else if (menuItemId == 2131230868) {
                // Starting the connection keeps the screen on; the disconnect item clears the flag
                // again.
                fragment.startConnection();
                fragment.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (menuItemId == 2131230869) {
                if (!AppState.isHosting) {
                    // When not hosting, the info area's visibility is flipped before
                    // disconnecting; while hosting, it is left as it is.
                    if (fragment.infoScroll.getVisibility() == View.VISIBLE) {
                        fragment.infoScroll.setVisibility(View.INVISIBLE);
                    } else {
                        fragment.infoScroll.setVisibility(View.VISIBLE);
                    }
                }
                fragment.disconnect();
                fragment.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (menuItemId == 2131230870) {
                if (!AppState.isHosting) {
                    // starting with zero for automatic item
                    fragment.rotationCount = AppState.rotation;
                    String[] rotationNames = AppState.rotationNames;
                    rotationNames[0] = fragment.getContext().getString(2131624017);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getHostActivity());
                    // ChoiceClickListener with 1 handles item taps, and with 0 the positive
                    // button.
                    builder.setTitle(fragment.getContext().getString(2131624000))
                            .setSingleChoiceItems(rotationNames, fragment.rotationCount, new ChoiceClickListener(fragment, 1))
                            .setPositiveButton(2131624004, new ChoiceClickListener(fragment, 0))
                            .setNegativeButton(2131623978, new CancelClickListener());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // While hosting, no rotation can be chosen; only a long toast is shown.
                    Toast toast = Toast.makeText(fragment.getContext(), fragment.getContext().getString(2131624016), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (menuItemId == 2131230871) {
                // Key codes 23 and 24 go through sendKeyCode like the key items of the other
                // group.
                fragment.sendKeyCode(23);
            } else if (menuItemId == 2131230872) {
                fragment.sendKeyCode(24);
            }
            // False for every item of this group that does not start an activity.
            return false;
        }
    }
}
