/*
 * Picks the first ad in the "Int" category whose package is not installed on the device, inflates
 * a layout for it and fills it either as text with two images or as one full image. Results go to
 * FallbackAdListener. The constructor runs loadAd, so onLoadFailed or onAdShown can arrive before
 * construction ends. In the text variant, onAdShown comes at once. In the image variant, it comes
 * only after the image arrives. The caller then calls show, which needs an Activity context and
 * puts adView into a new fullscreen dialog. The click and close handlers dismiss whatever dialog
 * show last assigned.
 */
package ads2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import ads.AdItem;
import ads.AdLog;
import ads.AdManager;
import valvidor.ringtones.videotomp3converter.cutter.R;

public class FallbackAd {
    private Context context;
    private FallbackAdListener listener;
    /**
     * List returned for the category by the last loadAd; the chosen item is read from it by index.
     */
    private ArrayList<AdItem> ads;
    /**
     * Set true when the text variant is filled or when the image variant's picture arrives; reset
     * to false on each failure path.
     */
    private boolean loaded = false;
    /**
     * Assigned anew on every show call and read by the close and click handlers, so they act on
     * the most recent dialog.
     */
    Dialog dialog;
    /**
     * Inflated in loadAd whenever the category list is non-empty, even when no item is chosen;
     * show moves this same view into each new dialog.
     */
    private View adView;

    /**
     * The listener is stored before loadAd runs because loadAd may call it synchronously from
     * inside this constructor.
     */
    public FallbackAd(Context context, FallbackAdListener listener) {
        this.context = context;
        this.listener = listener;
        loadAd();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * maps to false; flag 0 asks for no extra package details.
     */
    private boolean isInstalled(String s, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(s, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Each call fetches the list again and rebuilds adView from scratch, so calling it again
     * replaces the earlier view and handlers.
     */
    public void loadAd() {
        AdManager adManager = new AdManager(context, false);
        ads = adManager.getAdsForCategory("Int");
        if (ads != null && ads.size() > 0) {
            PackageManager packageManager = context.getPackageManager();

            AdItem adItem = null;
            int i = 0;
            // Scans in list order and stops at the first item whose package is not installed. An
            // empty package name skips the check, so that item is taken at once. Example: with
            // three items whose first two packages are installed, i reaches 2 and the third item
            // is chosen. If all are installed, adItem stays null.
            while (true) {
                if (i >= ads.size()) {
                    break;
                }
                boolean isInstall = false;
                if (!ads.get(i).getPkgName().equalsIgnoreCase("")) {
                    AdLog.logDebug("IntMediation", "Check is Install App : " + ads.get(i).getPkgName());
                    isInstall = isInstalled(ads.get(i).getPkgName(), packageManager);
                }
                if (!isInstall) {
                    AdLog.logDebug("IntMediation", "Not Istall App : " + ads.get(i).getName());
                    adItem = ads.get(i);
                    break;
                }
                i++;
            }
             // Inflated with a null parent; show later attaches it to the dialog's frame.
             adView = LayoutInflater.from(context).inflate(R.layout.our_int_ad_design,
                    null);
            if (adItem != null) {
                try {
                    // The comparison ignores case, so "no" or "NO" selects the text layout; any
                    // other value selects the image-only layout.
                    if (adItem.getIsOnlyImg().equalsIgnoreCase("no")) {
                        // Each empty field keeps whatever text the layout already defines.
                        if (!adItem.getName().equalsIgnoreCase("")) {
                            ((TextView) adView.findViewById(R.id.tvPk)).setText(adItem.getName());
                        }
                        if (!adItem.getDescTextOne().equalsIgnoreCase("")) {
                            ((TextView) adView.findViewById(R.id.tvSubText)).setText(adItem.getDescTextOne());
                        }
                        if (!adItem.getDescTextTwo().equalsIgnoreCase("")) {
                            ((TextView) adView.findViewById(R.id.primary)).setText(adItem.getDescTextTwo());
                        }
                        Button installButton = adView.findViewById(R.id.imbtInstall);
                        Button closeButton = adView.findViewById(R.id.imbtClose);
                        // The link is stored as the button's tag and read back when the button is
                        // clicked, whether or not the ad gives the button a text.
                        installButton.setTag(adItem.getActionBtnLink());
                        // An empty button text keeps the layout's label, but the click still uses
                        // the tagged link.
                        if (!adItem.getActionBtnText().equalsIgnoreCase("")) {
                            installButton.setText(adItem.getActionBtnText());
                            AdLog.logDebug("IntMediation", "Link : " + adItem.getActionBtnLink());
                        }
                        try {
                            // Both image loads are asynchronous and do not affect loaded or the
                            // listener; a failed or skipped load just leaves the view as inflated.
                            if (!adItem.getPartImage().equalsIgnoreCase("")) {
                                ImageView logoView = adView.findViewById(R.id.logo);
                                (Glide.with(context).asBitmap()).load(adItem.getPartImage()).into(new CustomTarget<Bitmap>() {
                                    public void onLoadFailed(Drawable drawable) {
                                        super.onLoadFailed(drawable);
                                    }

                                    public void onLoadCleared(Drawable drawable) {
                                        AdLog.logDebug("IntMediation", "onLoadCleared");
                                    }

                                    // Runs later on the main thread, so the image can appear after
                                    // onAdShown has already been called.
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        AdLog.logDebug("IntMediation", "Int First onResourceReady");
                                        logoView.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (!adItem.getPartFilepath().equalsIgnoreCase("")) {
                                ImageView pictureView = adView.findViewById(R.id.ivImg1);
                                (Glide.with(context).asBitmap()).load(adItem.getPartFilepath()).into(new CustomTarget<Bitmap>() {
                                    public void onLoadFailed(Drawable drawable) {
                                        super.onLoadFailed(drawable);
                                    }

                                    public void onLoadCleared(Drawable drawable) {
                                        AdLog.logDebug("IntMediation", "onLoadCleared");
                                    }

                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        AdLog.logDebug("IntMediation", "Int Second onResourceReady");
                                        pictureView.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // Close handler for the text variant; it does not reset loaded.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                try {
                                    // dialog is assigned only in show. If close comes before
                                    // that, dismiss throws, and the catch still calls onAdClosed,
                                    // so the listener hears the close either way.
                                    dialog.dismiss();
                                    listener.onAdClosed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onAdClosed();
                                }
                            }
                        });
                        installButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                AdLog.logDebug("IntMediation", "App Link : " + view.getTag().toString());
                                // The tag is read back as a string and parsed as a URI, so the
                                // ACTION_VIEW target is whatever link the item carried.
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(view.getTag().toString()));
                                intent.setFlags(268468224);
                                // onAdClicked fires before the launch attempt, so the listener
                                // hears the click even when no activity can open the link.
                                try {
                                    listener.onAdClicked();
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    dialog.dismiss();
                                    listener.onLaunchError(e.getMessage());
                                    Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // The text variant counts as loaded as soon as its views and handlers are
                        // set, without waiting for the two images.
                        loaded = true;
                        listener.onAdShown(adView);
                    } else {
                        // Image-only variant: the text section is hidden and the image container
                        // is shown instead.
                        AdLog.logDebug("IntMediation", "Image Int Ad Call");
                        ((RelativeLayout) adView.findViewById(R.id.rlOne)).setVisibility(View.GONE);
                        ((RelativeLayout) adView.findViewById(R.id.rlImgIntContainer)).setVisibility(View.VISIBLE);
                        try {
                            // The name field is read here as a color string such as "#FF0000".
                            // Color.parseColor throws for text it cannot parse, and the catch
                            // keeps the default background without failing the load.
                            if (!adItem.getName().equalsIgnoreCase("")) {
                                ((RelativeLayout) adView.findViewById(R.id.rlImgIntContainer)).setBackgroundColor(Color.parseColor(adItem.getName()));
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        ((ImageView) adView.findViewById(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                try {
                                    dialog.dismiss();
                                    listener.onAdClosed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onAdClosed();
                                }
                            }
                        });
                        ImageView adImageView = adView.findViewById(R.id.adImg);
                        // The link is kept on the image itself, so tapping anywhere on the picture
                        // opens it.
                        adImageView.setTag(adItem.getActionBtnLink());
                        (Glide.with(context).asBitmap()).load(adItem.getPartImage()).into(new CustomTarget<Bitmap>() {
                            public void onLoadFailed(Drawable drawable) {
                                super.onLoadFailed(drawable);
                                loaded = false;
                                listener.onLoadFailed("Ad Image Not Loaded");
                                AdLog.logDebug("IntMediation", "Image Int Not Load");
                            }

                            public void onLoadCleared(Drawable drawable) {
                                AdLog.logDebug("IntMediation", "onLoadCleared");
                            }

                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                AdLog.logDebug("IntMediation", "Image Int onResourceReady");
                                try {
                                    adImageView.setImageBitmap(bitmap);
                                    // loaded is set before onAdShown so that a listener checking
                                    // isLoaded from inside the callback sees true.
                                    loaded = true;
                                    listener.onAdShown(adView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Click handling matches the text variant's install button: onAdClicked
                        // first, then launch, with dismiss and onLaunchError if no activity is
                        // found.
                        adImageView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                AdLog.logDebug("IntMediation", "App Link : " + view.getTag().toString());
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(view.getTag().toString()));
                                intent.setFlags(268468224);
                                try {
                                    listener.onAdClicked();
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    dialog.dismiss();
                                    listener.onLaunchError(e.getMessage());
                                    Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception e4) {
                    // Any exception while filling the chosen item becomes onLoadFailed with its
                    // message, which may be null.
                    listener.onLoadFailed(e4.getMessage());
                    loaded = false;
                    e4.printStackTrace();
                }
            } else {
                // Reached when every listed package is already installed.
                loaded = false;
                listener.onLoadFailed("No more app for Ads");
                AdLog.logDebug("IntMediation", "No more app for Ads");
                if (ads.size() <= 0) {
                }
            }
        } else {
            // Reached when the category gives null or an empty list; adView is left unassigned on
            // this path.
            listener.onLoadFailed("Data not available");
        }
    }

    /**
     * For the image variant this stays false until the picture has arrived.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * context must be an Activity because of the cast. A new dialog is built on the UI thread each
     * time, and the existing adView is moved into it.
     */
    public void show() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Built inside the try so that any failure while building or showing the
                    // dialog goes to onDialogError.
                    dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(R.layout.display_int_ad);
                    // Touches outside do not close the ad. A back press still cancels it, and the
                    // cancel listener then reports the close.
                    dialog.setCanceledOnTouchOutside(false);
                    // A second show takes the view from the first, closed dialog.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    ((FrameLayout) dialog.findViewById(R.id.fram_main)).addView(adView);
                    // On cancel the listener hears onAdClosed. If that throws, the dialog is
                    // dismissed and onAdClosed is tried once more.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            try {
                                listener.onAdClosed();
                            } catch (Exception e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                listener.onAdClosed();
                            }
                        }
                    });
                    // Guards against calling show on a dialog that is already displayed.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    // Failures such as a non-Activity context fall outside this try, since the
                    // cast runs before runOnUiThread. Errors inside it end up here.
                    e.printStackTrace();
                    listener.onDialogError(e.getMessage());
                }
            }
        });
    }
}
