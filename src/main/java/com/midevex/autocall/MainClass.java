/*
 * Main screen that lets the user switch a background listener service on or off and choose a timer
 * delay, both saved in a shared-preferences file. onCreate first checks two phone permissions on
 * API 23 and above. It then restores the saved switch state, starting or stopping
 * RegisterListenerService to match. When the device is online at launch, it also fetches an XML
 * app list and loads a banner ad. The list fills appList asynchronously; exit() reads it later for
 * a four-slot promotional dialog, so entries appear only if the response arrived with at least
 * four apps.
 */
package com.midevex.autocall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainClass extends AppCompatActivity {
    /**
     * Assigned in onCreate; dpToPx reads the screen density through it, so dpToPx must not run
     * before onCreate.
     */
    static Context appContext;
    /**
     * Rewritten by exit() on every back press from the current display metrics; this class only
     * reads them there.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * A grid tap sets both fields to the tapped cell position. selectedIndex picks the stored
     * delay in the OK handler, and selectedPosition picks the highlighted cell. Both start at 0,
     * so pressing OK without tapping stores 5 seconds, and the last tap carries over to the next
     * time the dialog opens in this activity.
     */
    int selectedIndex, selectedPosition;
    private SharedPreferences prefs;
    TextView toggleText;
    TextView timeTextView;
    SwitchCompat serviceSwitch;
    ImageView settingsButton;
    /**
     * Holds the seconds shown in the label. It is read from "select_choice" with a default of 1,
     * so a fresh install shows "timer set for 1 Second" until OK is pressed once.
     */
    int selectedSeconds;
    Toolbar toolbar;
    /**
     * One shared animation for all four exit-dialog images: it scales between 100% and 90% about
     * each view's centre, 300 ms per leg, reversing forever.
     */
    private Animation blinkAnimation;
    RelativeLayout topLayout;
    /**
     * Pixel size of the display captured in onCreate; used to size the top area and the grid
     * cells.
     */
    int displayHeight;
    int displayWidth;
    /**
     * Grid labels. The entry at position i matches switch case i, which stores 5 × (i + 1)
     * seconds.
     */
    String[] timeOptions = {"5", "10", "15", "20", "25", "30", "35",
            "40", "45", "50", "55", "60"};
    /**
     * Sampled once in onCreate and assigned nowhere else here, so the menu actions and back-press
     * behaviour follow the connection state at launch.
     */
    boolean isOnline;
    private Dialog exitDialog;
    /**
     * Created only when online at launch and left null otherwise, which is why exit() and its
     * click listeners check for null. It is filled later by onResponse.
     */
    ArrayList<AppInfo> appList;
    static String xmlUrl = "http://tools.example/tools1.xml";
    /**
     * Ids, meaning the URL text after '=', that loadUndowloadedApp filters out; this class only
     * reads it.
     */
    static ArrayList<String> handledAppIds = new ArrayList<>();
    /**
     * onResponse adds parsed apps to appList only while this is 0.
     */
    int loadMode = 0;

    /**
     * Returns the text of the first child node of the first descendant element named tag. If an
     * app element lacks the tag or the tag is empty, item(0) is null and the call throws;
     * onResponse's catch then drops the whole parse.
     */
    private String getXmlValue(String tag, Element element) {
        NodeList list = element.getElementsByTagName(tag).item(0).getChildNodes();

        return list.item(0).getNodeValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        appContext = this;

        // Runtime permission prompts apply from API 23. If both permissions are already held, the
        // flags are set; otherwise the system dialog is shown and its answer arrives in
        // onRequestPermissionsResult. Below API 23 both flags stay false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                permissionChecked = true;
                permissionsGranted = true;
            } else {
                requestPhonePermissions();
                permissionChecked = false;
                permissionsGranted = false;
            }
        }

        topLayout = findViewById(R.id.retop);
        toolbar = findViewById(R.id.toolbar);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;

        // The top area spans the full width and 40% of the height, for example 1920 px tall gives
        // (1920 × 40) / 100 = 768 px.
        topLayout.getLayoutParams().width = displayWidth;
        topLayout.getLayoutParams().height = (displayHeight * 40) / 100;

        setSupportActionBar(toolbar);
        getSupportActionBar();

        toggleText = findViewById(R.id.texttoggle);
        timeTextView = findViewById(R.id.textttime);

        // Shrinks to 90% about the centre, and REVERSE mode with INFINITE repeats makes it pulse
        // back to full size.
        blinkAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        blinkAnimation.setDuration(300);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        isOnline = connectionDetector.isConnectingToInternet();

        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        serviceSwitch = findViewById(R.id.toggle);
        serviceSwitch.setSwitchPadding(40);

        settingsButton = findViewById(R.id.button);

        // Holds "checkedornot" (switch state) and "select_choice"/"auto_time" (timer). Every write
        // below uses commit, so the values are on disk before the next step.
        prefs = getSharedPreferences("com.simpleapps.autocall", MODE_PRIVATE);

        // Defaults to "checked", so on first run the switch is on and the service starts. Any
        // value other than the two handled leaves the switch at its layout default and the service
        // untouched.
        String checkText = prefs.getString("checkedornot", "checked");

        if (checkText.equals("checked")) {
            serviceSwitch.setChecked(true);
            Intent intent = new Intent(MainClass.this, RegisterListenerService.class);
            startService(intent);
        } else if (checkText.equals("unchecked")) {
            serviceSwitch.setChecked(false);
            Intent intent = new Intent(MainClass.this, RegisterListenerService.class);
            stopService(intent);
        }

        // appList is created before the request is queued because onResponse appends to it, and
        // the banner is tried only when online.
        if (isOnline) {
            appList = new ArrayList<>();
            xmlParsingUsingVolley(xmlUrl);
            loadBannerAd();
        }

        // The listener is attached after the restore above, so setChecked during restore does not
        // rewrite the preference or start the service a second time.
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("checkedornot", isChecked ? "checked" : "unchecked");
                // commit writes synchronously, so the new state is stored before the service is
                // started or stopped just below.
                editor.commit();

                Intent intent = new Intent(MainClass.this, RegisterListenerService.class);
                if (isChecked) {
                    toggleText.setText("enabled");
                    startService(intent);
                } else {
                    toggleText.setText("disabled");
                    stopService(intent);
                }
            }
        });

        selectedSeconds = prefs.getInt("select_choice", 1);
        timeTextView.setText("timer set for " + selectedSeconds + " Second");

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and adapter are built on every tap. The highlight comes from
                // selectedPosition, which survives between openings within this activity.
                final Dialog d = new Dialog(MainClass.this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.lable);
                d.setCanceledOnTouchOutside(false);
                GridView gridView = d.findViewById(R.id.gridview);
                Button buttonCancel = d.findViewById(R.id.zipcancelButton);
                Button buttonOk = d.findViewById(R.id.zipokButton);
                TextView title = d.findViewById(R.id.titletextview);
                title.setText(" set Time 5 to 60 seconds");
                gridView.setAdapter(new TimeAdapter());

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();

                        // auto_time is stored in milliseconds, select_choice in seconds
                        switch (selectedIndex) {
                            // Case i stores (i + 1) × 5 seconds and the same in milliseconds, for
                            // example index 3 gives 20 and 20000. An index outside 0 to 11 writes
                            // nothing.
                            case 0:
                                editor.putInt("auto_time", 5000);
                                editor.putInt("select_choice", 5);
                                editor.commit();
                                break;
                            case 1:
                                editor.putInt("auto_time", 10000);
                                editor.putInt("select_choice", 10);
                                editor.commit();
                                break;
                            case 2:
                                editor.putInt("auto_time", 15000);
                                editor.putInt("select_choice", 15);
                                editor.commit();
                                break;
                            case 3:
                                editor.putInt("auto_time", 20000);
                                editor.putInt("select_choice", 20);
                                editor.commit();
                                break;
                            case 4:
                                editor.putInt("auto_time", 25000);
                                editor.putInt("select_choice", 25);
                                editor.commit();
                                break;
                            case 5:
                                editor.putInt("auto_time", 30000);
                                editor.putInt("select_choice", 30);
                                editor.commit();
                                break;
                            case 6:
                                editor.putInt("auto_time", 35000);
                                editor.putInt("select_choice", 35);
                                editor.commit();
                                break;
                            case 7:
                                editor.putInt("auto_time", 40000);
                                editor.putInt("select_choice", 40);
                                editor.commit();
                                break;
                            case 8:
                                editor.putInt("auto_time", 45000);
                                editor.putInt("select_choice", 45);
                                editor.commit();
                                break;
                            case 9:
                                editor.putInt("auto_time", 50000);
                                editor.putInt("select_choice", 50);
                                editor.commit();
                                break;
                            case 10:
                                editor.putInt("auto_time", 55000);
                                editor.putInt("select_choice", 55);
                                editor.commit();
                                break;
                            case 11:
                                editor.putInt("auto_time", 60000);
                                editor.putInt("select_choice", 60);
                                editor.commit();
                                break;
                        }

                        // The label is read back from what was just committed, so it always shows
                        // the stored value. If no case matched, it shows the earlier value or the
                        // default 1.
                        selectedSeconds = prefs.getInt("select_choice", 1);
                        timeTextView.setText("timer set for " + selectedSeconds + " Second");
                        d.cancel();

                    }
                });

                d.show();
            }
        });

    }

    /**
     * Supplies one square cell per timeOptions entry, inflating a fresh view on every call without
     * reuse. A tap stores the position in the activity's fields and redraws, so only the tapped
     * cell is highlighted.
     */
    public class TimeAdapter extends BaseAdapter {

        public TimeAdapter() {
        }

        @Override
        public int getCount() {
            // Twelve cells, one per timeOptions entry.
            return timeOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return timeOptions.length;
        }

        @Override
        public long getItemId(int position) {
            return timeOptions.length;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View rowView = LayoutInflater.from(MainClass.this).inflate(R.layout.gridtem, null);
            final ViewHolder holder = new ViewHolder();
            holder.label = rowView.findViewById(R.id.text);
            // Cells are square with a side of one eighth of the screen width, for example 1080 / 8
            // = 135 px.
            holder.label.getLayoutParams().width = displayWidth / 8;
            holder.label.getLayoutParams().height = displayWidth / 8;
            // The view id is set to the position so that getId in the click handler returns the
            // same index that selectedIndex gets.
            holder.label.setId(position);
            holder.label.setText(timeOptions[position]);

            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    selectedPosition = holder.label.getId();
                    notifyDataSetChanged();
                }
            });

            // Only the cell equal to selectedPosition gets the highlighted background and white
            // text; all others are grey.
            if (position == selectedPosition) {
                holder.label.setBackgroundDrawable(getResources().getDrawable(R.drawable.numberselector));
                holder.label.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.label.setTextColor(Color.GRAY);
                holder.label.setBackgroundDrawable(getResources().getDrawable(R.drawable.numberselector1));
            }
            notifyDataSetChanged();
            return rowView;
        }
    }

    /**
     * Holds one cell's label; getView creates a new one per call and keeps it only for the click
     * closure.
     */
    public class ViewHolder {
        TextView label;
    }

    /**
     * Reveals the banner container and its caption and shrinks the spacer to 5 dp. It then adds a
     * BANNER-sized AdView using the unit id from resources and requests an ad. Any exception is
     * swallowed, so a failure leaves the screen without a banner instead of ending onCreate with
     * an error.
     */
    private void loadBannerAd() {
        try {
            LinearLayout lay_banner = findViewById(R.id.bannerlay);
            lay_banner.setVisibility(View.VISIBLE);
            TextView promotetextview = findViewById(R.id.textview1);
            promotetextview.setVisibility(View.VISIBLE);
            RelativeLayout lay_bannerspace = findViewById(R.id.bannerspace);
            // For example, at density 3.0 this is 15 px.
            lay_bannerspace.getLayoutParams().height = dpToPx(5);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout myLayout = (FrameLayout) findViewById(R.id.banner1);
            myLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All three menu actions need a connection at launch; offline, each shows the no-internet
        // dialog instead.
        int id = item.getItemId();
        if (id == R.id.like) {
            if (!isOnline) {
                no_Internet_Dialouge();
            } else {

                // Opens the store listing for this package through the market scheme.
                Intent in = new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + getPackageName()));
                startActivity(in);
            }
        } else if (id == R.id.more) {
            if (!isOnline) {
                no_Internet_Dialouge();
            } else {

                Intent more_app = new Intent("android.intent.action.VIEW");
                // Opens a store search for the publisher's apps.
                more_app.setData(Uri
                        .parse("market://search?q=pub:Sample+Publisher"));
                startActivity(more_app);
            }
        } else if (id == R.id.privacy) {
            if (isOnline) {
                try {
                    Intent privacyIntent = new Intent(MainClass.this, PrivacyActivity.class);
                    startActivity(privacyIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                no_Internet_Dialouge();
            }

        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the Material alert theme on API 21 and above and the default theme below. Both buttons
     * only dismiss the dialog.
     */
    public void no_Internet_Dialouge() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainClass.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(MainClass.this);
        }
        builder.setMessage("Sorry No Internet Connection please try again later");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create();
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // When online, back press opens the promotional exit dialog; offline, the activity
        // finishes at once.
        if (isOnline) {
            exit();
        } else {
            finish();
        }
    }

    /**
     * Builds a new exit dialog on each call and sizes every part from the current screen: 90% of
     * the width and 23/24 of the height. Integer division happens before scaling, for example at
     * 1080×1920 the width is 972 and height 1840, the main layout 1415, the first block 184 +
     * (int)(153 × 4.5) = 872, the second 153 × 6 = 918, and each image 972 / 3 − 20 = 304 px
     * square.
     */
    public void exit() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.newexit);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        screenHeight = getResources().getDisplayMetrics().heightPixels;

        exitDialogWidth = screenWidth - (screenWidth / 10);
        exitDialogHeight = screenHeight - (screenHeight / 24);

        LinearLayout layout_main = exitDialog
                .findViewById(R.id.exitlinear);
        layout_main.getLayoutParams().height = (int) (exitDialogHeight / 1.3);
        LinearLayout linear1 = exitDialog
                .findViewById(R.id.linear442);
        linear1.getLayoutParams().width = exitDialogWidth;
        linear1.getLayoutParams().height = (exitDialogHeight / 10)
                + (int) ((exitDialogHeight / 12) * 4.5);
        LinearLayout linear2 = exitDialog
                .findViewById(R.id.linear22);
        linear2.getLayoutParams().width = exitDialogWidth;
        linear2.getLayoutParams().height = (exitDialogHeight / 12) * 6;

        RelativeLayout real1 = exitDialog.findViewById(R.id.real12);
        real1.getLayoutParams().width = exitDialogWidth;
        real1.getLayoutParams().height = (int) ((exitDialogHeight / 15) * 1.5);

        RelativeLayout real2 = exitDialog.findViewById(R.id.real22);
        real2.getLayoutParams().width = exitDialogWidth;
        real2.getLayoutParams().height = (int) ((exitDialogHeight / 15) * 1.5);

        ImageView img1 = exitDialog.findViewById(R.id.firstImage);
        img1.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        img1.getLayoutParams().height = (exitDialogWidth / 3) - 20;
        ImageView img2 = exitDialog.findViewById(R.id.secondImage);
        img2.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        img2.getLayoutParams().height = (exitDialogWidth / 3) - 20;
        ImageView img3 = exitDialog.findViewById(R.id.thirdImage);
        img3.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        img3.getLayoutParams().height = (exitDialogWidth / 3) - 20;
        ImageView img4 = exitDialog.findViewById(R.id.fourthImage);
        img4.getLayoutParams().width = (exitDialogWidth / 3) - 20;
        img4.getLayoutParams().height = (exitDialogWidth / 3) - 20;

        Button OkButton = exitDialog.findViewById(R.id.exitImage);
        // The OK and cancel buttons are a quarter of the dialog width wide and a sixth of it high,
        // for example 243 × 162 px when the width is 972.
        OkButton.getLayoutParams().width = (exitDialogWidth / 4);
        OkButton.getLayoutParams().height = (exitDialogWidth / 6);

        Button cancelmButton = exitDialog.findViewById(R.id.cancelImage);
        cancelmButton.getLayoutParams().width = (exitDialogWidth / 4);
        cancelmButton.getLayoutParams().height = (exitDialogWidth / 6);
        img1.startAnimation(blinkAnimation);
        img2.startAnimation(blinkAnimation);
        img3.startAnimation(blinkAnimation);
        img4.startAnimation(blinkAnimation);
        TextView text1 = exitDialog.findViewById(R.id.firstText);
        TextView text2 = exitDialog.findViewById(R.id.secondText);
        TextView text3 = exitDialog.findViewById(R.id.thirdText);
        TextView text4 = exitDialog.findViewById(R.id.fourthText);

        // Names and icons are filled only with at least four apps; otherwise the slots keep their
        // layout defaults.
        if (appList != null && appList.size() >= 4) {
            text1.setText(appList.get(0).getAppName());
            text2.setText(appList.get(1).getAppName());
            text3.setText(appList.get(2).getAppName());
            text4.setText(appList.get(3).getAppName());
        }

        if (appList != null && appList.size() >= 4) {
            // Glide shows the stub drawable while loading and if a load fails.
            Glide.with(MainClass.this).load(appList.get(0).getImgUrl()).
                    placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(img1);
            Glide.with(MainClass.this).load(appList.get(1).getImgUrl()).
                    placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(img2);
            Glide.with(MainClass.this).load(appList.get(2).getImgUrl()).
                    placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(img3);
            Glide.with(MainClass.this).load(appList.get(3).getImgUrl()).
                    placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(img4);
            img1.startAnimation(blinkAnimation);
            img2.startAnimation(blinkAnimation);
            img3.startAnimation(blinkAnimation);
            img4.startAnimation(blinkAnimation);
        }

        // Click targets are wired only when online with four apps. Each handler checks the list
        // size again at click time before opening its entry's URL.
        if (isOnline && appList != null && appList.size() >= 4) {
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appList != null && appList.size() >= 1) {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(0).getAppUrl()));
                        startActivity(in);
                    }
                }
            });

            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appList != null && appList.size() >= 2) {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(1).getAppUrl()));
                        startActivity(in);
                    }
                }
            });
            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appList != null && appList.size() >= 3) {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(2).getAppUrl()));
                        startActivity(in);
                    }
                }
            });

            img4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appList != null && appList.size() >= 4) {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(3).getAppUrl()));
                        startActivity(in);
                    }
                }
            });

        }

        cancelmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        OkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
        // Non-cancelable, so back presses and outside touches do nothing; only cancel (dismiss) or
        // OK (dismiss and finish) closes it.
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    /**
     * Working size of the exit dialog, recomputed in every exit() call.
     */
    private int exitDialogWidth;
    private int exitDialogHeight;

    /**
     * Rounds dp × density to the nearest pixel, for example 5 dp at density 2.75 gives 13.75,
     * which rounds to 14.
     */
    public int dpToPx(int dp) {
        float logicalDensity = appContext.getResources().getDisplayMetrics().density;
        return Math.round(dp * logicalDensity);
    }


    // Keeps only the apps whose id (the part after '=' in the URL) is not in handledAppIds.
    public static ArrayList<AppInfo> loadUndowloadedApp(ArrayList<AppInfo> originalList) {
        ArrayList<AppInfo> undownloedAppsList = new ArrayList<>();
        // An empty input returns an empty list.
        if (originalList.size() > 0) {
            for (int i = 0; i < originalList.size(); i++) {
                String appUrl = originalList.get(i).getAppUrl();
                // Takes only the text between the first and second '=' as the id. A URL with no
                // '=' throws here, and inside onResponse that drops the whole list.
                String url = appUrl.split("=")[1];
                Log.e("info ", "URl==>" + url);
                if (!handledAppIds.contains(url)) {
                    undownloedAppsList.add(originalList.get(i));
                }
            }
        }
        return undownloedAppsList;
    }

    private RequestQueue requestQueue;

    /**
     * Sends a GET for the feed. Volley delivers the response on the main thread, where onResponse
     * parses it with DOM and appends the apps to appList.
     */
    public void xmlParsingUsingVolley(String xmlUrl) {
        StringRequest xmlParsingRequest = new StringRequest(
                Request.Method.GET, xmlUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DocumentBuilderFactory dbf;
                DocumentBuilder db;
                InputSource is;
                Document doc;
                NodeList nl;
                Element element;
                AppInfo appInfo;
                ArrayList<AppInfo> xmlAppList;

                try {
                    dbf = DocumentBuilderFactory.newInstance();
                    db = dbf.newDocumentBuilder();
                    is = new InputSource();
                    is.setCharacterStream(new StringReader(response));

                    doc = db.parse(is);
                    // Collects every app element anywhere in the document, in document order; each
                    // must have name, url and image children.
                    nl = doc.getElementsByTagName("app");

                    xmlAppList = new ArrayList<>();
                    xmlAppList.clear();

                    for (int i = 0; i < nl.getLength(); i++) {
                        element = (Element) nl.item(i);
                        appInfo = new AppInfo();
                        appInfo.setAppName(getXmlValue("name", element));
                        appInfo.setAppUrl(getXmlValue("url", element));
                        appInfo.setImgUrl(getXmlValue("image", element));

                        xmlAppList.add(appInfo);
                    }

                    ArrayList<AppInfo> undowloadedApp = loadUndowloadedApp(xmlAppList);

                    // If at least four apps remain after filtering, only those are used; otherwise
                    // the full feed is used so the exit dialog still has four entries. For
                    // example, 6 apps with 3 already handled leaves 3, so all 6 are added.
                    if (loadMode == 0) {
                        if (undowloadedApp.size() >= 4) {
                            // addAll appends, so each parsed response adds to whatever appList
                            // already holds.
                            appList.addAll(undowloadedApp);
                        } else {
                            appList.addAll(xmlAppList);
                        }
                    }

                } catch (Exception e) {
                    // Any parse or field failure leaves appList unchanged, so the exit dialog
                    // keeps its default slots.
                    e.printStackTrace();
                }
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (volleyError instanceof TimeoutError) {
                        } else if (volleyError instanceof NoConnectionError) {
                        }

                    }
                });

        // A new queue is made on each call, and the field keeps only the latest one for onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(xmlParsingRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Set from the permission check in onCreate, the permission result, and the rationale's OK
     * button.
     */
    private boolean permissionsGranted = false;
    private boolean permissionChecked = false;

    /**
     * True only when both READ_PHONE_STATE and CALL_PHONE are granted.
     */
    public boolean checkPermission() {
        int phone_state_permission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);

        int call_phone_permission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE);

        return (phone_state_permission == PackageManager.PERMISSION_GRANTED
                && call_phone_permission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Passed with the request so that onRequestPermissionsResult reacts only to its own answer.
     */
    private int permissionRequestCode = 2;

    private void requestPhonePermissions() {
        ActivityCompat.requestPermissions(MainClass.this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CALL_PHONE}, permissionRequestCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults is empty when the request is interrupted, so nothing happens then.
        // Otherwise the indexes follow the request order: 0 is READ_PHONE_STATE and 1 is
        // CALL_PHONE.
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            boolean phone_state_permission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean call_phone_permission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (phone_state_permission && call_phone_permission) {
                permissionsGranted = true;
            } else {
                // If either permission is denied, the rationale dialog offers the settings page or
                // exit.
                showPermissionRationale();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Non-cancelable dialog with two choices: OK opens this app's system details page so
     * permissions can be granted there, and EXIT finishes the activity.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MainClass.this, R.style.LightDialogTheme);

        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage("App needs permissions to work perfectly");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionsGranted = true;

                dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                // NEW_TASK starts the settings page in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }
}
