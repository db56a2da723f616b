/*
 * Gates the Cordova web app behind a one-time consent dialog. onCreate reads a flag from the
 * "NB_FIRST_START" preferences; while it is true, startDialog shows a non-cancelable dialog with
 * two tappable document links, and the launch page is not loaded. Agreeing stores false, loads the
 * launch URL and sets up the X5 kernel, while cancelling ends the process. Later starts skip the
 * dialog and run initX5 before loadUrl, the reverse of the agree order.
 */
package com.talvador.tabapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import org.apache.cordova.CordovaActivity;

public class CustomMainActivity extends CordovaActivity {

    private boolean isConfirm = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Honors the Cordova "cdvStartInBackground" extra by moving the task back; the first-start
        // check still runs either way.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        //判断是不是首次启动
        boolean isFirst = isFirstStart(getApplicationContext());
        if (isFirst) {
            //弹出协议确认的dialog
            startDialog(launchUrl);
        } else {
            //加载x5内核。
            initX5();
            loadUrl(launchUrl);
        }
    }

    /**
     * Returns true while "FIRST_START" has never been written, because the default passed is true;
     * only the agree handler stores false.
     */
    public boolean isFirstStart(Context context) {
        return context.getSharedPreferences("NB_FIRST_START", MODE_PRIVATE).getBoolean("FIRST_START", true);
    }

    /**
     * All callbacks here only log, so nothing waits on them and the page load does not depend on
     * which kernel ends up in use.
     */
    private void initX5() {
        //PreInit内核
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5内核初始化完成的回调
                Log.d("appx5"," onViewInitFinished is " + arg0);
                Log.d("appx5", "onViewInitFinished---是否可以加载X5内核: " + QbSdk.canLoadX5(CustomMainActivity.this));
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("appx5"," onCoreInitFinished");
            }
        };

        //初始化X5环境
        QbSdk.initX5Environment(this, cb);

        //此方法可以获取当前X5内核的版本号
        int tbsVersion = QbSdk.getTbsVersion(this);
        // Read right after environment setup is started, so it reports whatever kernel is present
        // at that moment.
        Log.d("appx5", "当前内核版本号: " + tbsVersion);

        //监听内核下载、安装的状态
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.d("appx5", "tbs内核下载完成回调: " + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("appx5", "内核安装完成回调: " + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("appx5", "下载进度监听: " + i);

            }
        });
    }


    private void startDialog(String launchUrl){
        // Gives the window a plain white background, and on API 21+ a fixed status bar color,
        // because no page has been loaded behind the dialog yet.
        getWindow().setBackgroundDrawable( new ColorDrawable(Color.WHITE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //高版本的是设置状态栏颜色
            getWindow().setStatusBarColor(Color.parseColor("#003366"));
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is customized, since an AlertDialog installs its
        // own content when first shown. Being non-cancelable leaves only the two buttons to close
        // it.
        alertDialog.show();
        alertDialog.setCancelable(false);

        final Window window = alertDialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
            // Leaves 80 px on each side, so a 1080 px wide screen gives a 1080 - 160 = 920 px
            // dialog.
            int dialogWidth = screenWidth - 80 * 2;
            layoutParams.width = dialogWidth;
            alertDialog.getWindow().setAttributes(layoutParams);
            window.setContentView(R.layout.dialog_initmate);
            //设置背景透明度
            window.setDimAmount(0.4f);
            //设置窗口的对齐方式
            window.setGravity(Gravity.CENTER);
            TextView tv_content = window.findViewById(R.id.tv_content);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);
            String str = "请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：获取一些基本的信息（例如您的浏览历史），也包括更为复杂的信息（例如您觉得哪些知识最实用，或者哪些人在网上对您最重要），以为您提供更好的服务。您可以再“我的”中查看、变更、删除个人信息并管理您的授权。\n您可以阅读《服务协议》和《隐私政策》，了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(str);

            //设置服务协议跳转
            int start = str.indexOf("《");
            // start is the first 《, which lands on 《服务协议》 because earlier mentions use curly
            // quotes; start + 6 covers its six characters including both brackets.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Shows a toast with the title, then opens the document page with ACTION_VIEW.
                    Toast.makeText(CustomMainActivity.this,"《服务协议》",Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("http://terms.example/term_page/id/3");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Sets the link color and drops the underline each time the span is drawn.
                    ds.setColor(Color.parseColor("#488aff"));
                    ds.setUnderlineText(false);
                }
            }, start, start + 6, 0);

            //设置隐私政策跳转
            int end = str.lastIndexOf("《");
            // end is the last 《, opening the six-character 《隐私政策》; editing the text so the titles
            // change length shifts these tap ranges.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Toast.makeText(CustomMainActivity.this,"《隐私政策》",Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("http://terms.example/term_page/id/4");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#488aff"));
                    ds.setUnderlineText(false);
                }
            }, end, end + 6, 0);

            //设置跳转
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            // LinkMovementMethod routes taps to the ClickableSpans; without it the links would
            // only be colored.
            tv_content.setText(ssb, TextView.BufferType.SPANNABLE);

            //点击事件
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stays true, so the dialog appears again on the next launch.
                    alertDialog.cancel();
                    System.exit(0);
                }
            });

            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("NB_FIRST_START", MODE_PRIVATE);
                    // commit writes synchronously, so the flag is stored before the page loads and
                    // isFirstStart returns false afterwards.
                    preferences.edit().putBoolean("FIRST_START", false).commit();
                    loadUrl(launchUrl);
                    alertDialog.cancel();
                    // 初始化X5
                    initX5();
                }
            });
        }

    }
}
