/*
 * Drives the on-screen controls of a Polyv video player hosted in a Cordova page. initConfig must
 * run first: it resolves every widget of a given controller layout by resource name, sends their
 * clicks to onClick and attaches one listener to both seek bars. setMediaPlayer and setSrtTextView
 * then supply the player and the two subtitle views that later calls use. A Handler repeats
 * SHOW_PROGRESS about once a second while the controller is shown and posts a delayed HIDE for
 * auto-hiding, and hide() cancels both. Clicks open the bit-rate, subtitle, settings and episode
 * panels, and speed, subtitle size and stretch mode go through setVideoPlay. Orientation changes
 * resize the parent video view and swap the landscape and portrait control groups.
 */
package org.apache.cordova.shilinxpolyv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.IPolyvVideoView;
import com.easefun.polyvsdk.video.PolyvBaseMediaController;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for the Polyv player, with portrait and landscape layouts. It holds bit rate,
 * subtitle, settings and episode panels, and each state change is reported through
 * TalvadorPolyvVideo.
 */
public class PolyvPlayerMediaController extends PolyvBaseMediaController implements View.OnClickListener{

	// 长的隐藏超时
    private static final int longTime = 5000;
    // 布局隐藏
    private static final int HIDE = 12;
    // 进度展示
    private static final int SHOW_PROGRESS = 13;

    // 上下文
    private Context mContext = null;

    /**
     * Portrait and landscape copies of the time labels and play buttons exist side by side, and
     * playOrPause and showProgress write both copies of each so either layout is current when it
     * is shown.
     */
    private TextView tv_curtime; // 当前时间
    private TextView tv_tottime; // 全部时长
    private TextView tv_curtime_land; // 当前时间
    private TextView tv_tottime_land; // 全部时长
    private ImageView iv_play;
    private ImageView iv_play_land;
    private ImageView iv_share;
    private TextView tv_title;
    private ImageView iv_finish;
    private ImageView iv_set;
    private ImageView iv_land;

    /**
     * Button on the landscape controls that returns to portrait; onClick routes it and iv_finish
     * to the same changeToPortrait call.
     */
    private ImageView iv_port;
    /**
     * Portrait mirrors of the landscape bit-rate and subtitle widgets. initBitRateView,
     * initBitRateViewVisible and both initSrtView overloads update each pair together, so the two
     * layouts show the same selection.
     */
    private TextView tv_bit_portrait;
    private TextView tv_sc_portrait;
    private TextView tv_hd_portrait;
    private TextView tv_flu_portrait;
    private TextView tv_auto_portrait;
    private TextView tv_subtitle_portrait;
    private TextView tv_srt1_portrait;
    private TextView tv_srt2_portrait;
    private TextView tv_srt3_portrait;
    private TextView tv_srt4_portrait;
    private ImageView iv_pip_portrait;
    private TextView tv_route_portrait;
    private ImageView iv_vice_status_portrait;

    private TextView tv_ppt_dir;


    /**
     * Landscape bit-rate and subtitle panels. A selection made here calls the same reset methods
     * as the portrait copies, which differ only in how their panels open and close.
     */
    private TextView tv_bit;
    private ImageView iv_close_bit;
    private TextView tv_sc;
    private TextView tv_hd;
    private TextView tv_flu;
    private TextView tv_auto;
    private RelativeLayout rl_center_subtitle;
    private TextView tv_subtitle;
    private ImageView iv_close_srt;
    private TextView tv_srt1;
    private TextView tv_srt2;
    private TextView tv_srt3;
    private TextView tv_srt4;
    private ImageView iv_dmswitch;
    private ImageView iv_pip;
    private TextView tv_route;
    private ImageView iv_vice_status;

    /**
     * Settings panel with speed, subtitle size and stretch mode choices. Its choices are
     * highlighted from what the player and TalvadorPolyvVideo report, not from the click itself.
     */
    private RelativeLayout rl_center_set;
    private ImageView iv_close_set;
    private TextView play_speed_5;
    private TextView play_speed_10;
    private TextView play_speed_12;
    private TextView play_speed_15;
    private TextView play_speed_20;
    private TextView srt_size_s;
    private TextView srt_size_m;
    private TextView srt_size_b;
    private TextView play_mode_1;
    private TextView play_mode_2;
    private TextView play_mode_3;
    private TextView play_mode_4;
    
    private TextView tv_choose;//选集
    private RelativeLayout rl_center_choose_tv;//选集视图
    private ImageView iv_close_tv_choose;//选集关闭按钮
    private LinearLayout tube_video_list;//tube视频集


    /**
     * The Cordova activity. It is needed for orientation and system-bar changes through
     * PolyvScreenUtils and for runOnUiThread when subtitle sizes change.
     */
    private Activity videoActivity;

    // 是否展示控制器
    private boolean isShowing;
    // 是否不自动隐藏控制器
    private boolean status_showalways;
    // 是否正在拖动进度条
    private boolean status_dragging;

    // polyv播放器
    private PolyvVideoView videoView = null;
    // polyv视频信息实体
    private PolyvVideoVO videoVO;

    // polyv控制器视图
    private View view;
    /**
     * Container of the video whose layout params are changed in place by initLandScapeWH and
     * initPortraitWH.
     */
    private View parentView;// 父View

    private RelativeLayout rl_land;
    /**
     * Every *_id field holds an id resolved at runtime with Resources.getIdentifier in initConfig.
     * onClick and the seek-bar listener compare View.getId() against these values because no
     * compile-time R constants are used here.
     */
    private int rl_land_id;

    private RelativeLayout rl_port;
    private int rl_port_id;

    private RelativeLayout rl_top;
    private int rl_top_id;
    private RelativeLayout rl_bot;
    private int rl_bot_id;

    /**
     * Used only to supply the Context for the episode TextViews built in setTubeMediaSetView.
     */
    private FrameLayout cordova_layout;
    private Application app;
    /**
     * Both values are in dp and are converted to pixels in initPortraitWH each time portrait
     * layout is applied.
     */
    private int video_height;
    private int video_margin_top;

    private int iv_play_id;
    private int iv_play_land_id;
    private int iv_port_id;
    private int tv_curtime_id;
    private int tv_tottime_id;
    private int tv_curtime_land_id;
    private int tv_tottime_land_id;
    private int iv_land_id;
    private int sb_play_land_id;

    private int tv_title_id;
    private int iv_finish_id;
    private int iv_set_id;

    private int tv_subtitle_portrait_id;
    private int tv_srt1_portrait_id;
    private int tv_srt2_portrait_id;
    private int tv_srt3_portrait_id;
    private int tv_srt4_portrait_id;
    private int tv_sc_portrait_id;
    private int tv_hd_portrait_id;
    private int tv_flu_portrait_id;
    private int tv_auto_portrait_id;
    private int tv_bit_portrait_id;

    /**
     * Portrait bit-rate and subtitle popups. hidePortraitPopupView closes both, so a portrait
     * click on one label toggles its popup and closes the other.
     */
    private RelativeLayout rl_center_subtitle_portrait;
    private int rl_center_subtitle_portrait_id;
    private RelativeLayout rl_center_bit_portrait;
    private int rl_center_bit_portrait_id;

    private int rl_center_set_id;

    private int play_speed_5_id;
    private int play_speed_10_id;
    private int play_speed_12_id;
    private int play_speed_15_id;
    private int play_speed_20_id;

    private int srt_size_s_id;
    private int srt_size_m_id;
    private int srt_size_b_id;

    private int play_mode_1_id;
    private int play_mode_2_id;
    private int play_mode_3_id;
    private int play_mode_4_id;

    private RelativeLayout rl_center_bit;
    private int rl_center_bit_id;
    private int tv_sc_id;
    private int tv_hd_id;
    private int tv_flu_id;
    private int tv_auto_id;
    private int iv_close_bit_id;
    private int tv_bit_id;

    private int rl_center_subtitle_id;
    private int tv_subtitle_id;
    private int tv_srt1_id;
    private int tv_srt2_id;
    private int tv_srt3_id;
    private int tv_srt4_id;
    private int iv_close_srt_id;

    private int sb_play_id;

    private int iv_close_set_id;

    /**
     * Supplied by setSrtTextView, not by initConfig. setVideoPlay, preparedSRT and both
     * orientation methods set text or text size on them, so they must be set before any of those
     * run.
     */
    private TextView topSrtTextView;// 顶部的字幕
    private TextView srtTextView; // 底部的字幕

    private int tv_choose_id;//选集
    private int rl_center_choose_tv_id;//选集视图id
    private int iv_close_tv_choose_id;//选集关闭按钮id
    private int tube_video_list_id;//选集列表id

    /**
     * None of the constructors resolve widgets; until initConfig is called, every widget field is
     * null.
     */
    public PolyvPlayerMediaController(Context context) {
        super(context);
    }

    public PolyvPlayerMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PolyvPlayerMediaController(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * 初始化配置
     *
     * @param cordova_layout 插件的webview
     * @param parentView     视频
     * @param controller_view        控制面板
     * @param cordova_activity   cordova的页面
     * @param video_height   video高度
     * @param video_margin_top   video顶部边距
     */
    public void initConfig(FrameLayout cordova_layout,ViewGroup parentView, View controller_view, Activity cordova_activity, int video_height, int video_margin_top) {
        // Stores the host views and activity. initPortraitWH, initLandScapeWH,
        // onConfigurationChanged and the episode list read them later.
        this.cordova_layout=cordova_layout;
        this.parentView = parentView;
        this.view = controller_view;
        this.videoActivity = cordova_activity;

        // The application context is kept as mContext and passed to PolyvScreenUtils.isLandscape
        // when choosing subtitle sizes and layouts.
        this.app = cordova_activity.getApplication();
        mContext = app.getApplicationContext();
        this.video_height=video_height;
        this.video_margin_top=video_margin_top;

        // Ids are resolved by name in the application's own package. getIdentifier returns 0 for a
        // name it cannot find, so the controller layout must contain every name looked up below
        // for the following setOnClickListener calls to have a view to act on.
        String packageName = app.getPackageName();
        Resources resources = app.getResources();
        rl_port_id = resources.getIdentifier("rl_port", "id", packageName);
        rl_port = view.findViewById(rl_port_id);
        iv_play_id = resources.getIdentifier("iv_play", "id", packageName);
        iv_play = view.findViewById(iv_play_id);
        iv_play.setOnClickListener(this);
        tv_curtime_id = resources.getIdentifier("tv_curtime", "id", packageName);
        tv_curtime = view.findViewById(tv_curtime_id);
        tv_tottime_id = resources.getIdentifier("tv_tottime", "id", packageName);
        tv_tottime = view.findViewById(tv_tottime_id);
        iv_land_id = resources.getIdentifier("iv_land", "id", packageName);
        iv_land = view.findViewById(iv_land_id);
        iv_land.setOnClickListener(this);
        sb_play_id = resources.getIdentifier("sb_play", "id", packageName);
        sb_play = view.findViewById(sb_play_id);
        // The portrait and landscape seek bars share seekBarChangeListener, which tells them apart
        // only by comparing getId() with sb_play_id and sb_play_land_id.
        sb_play.setOnSeekBarChangeListener(seekBarChangeListener);

        rl_land_id = resources.getIdentifier("rl_land", "id", packageName);
        rl_land = view.findViewById(rl_land_id);

        rl_top_id = resources.getIdentifier("rl_top", "id", packageName);
        rl_top = view.findViewById(rl_top_id);
        rl_bot_id = resources.getIdentifier("rl_bot", "id", packageName);
        rl_bot = view.findViewById(rl_bot_id);
        sb_play_land_id = resources.getIdentifier("sb_play_land", "id", packageName);
        sb_play_land = view.findViewById(sb_play_land_id);
        // The landscape bar is stored as PolyvTickSeekBar, so the view found under sb_play_land
        // must be of that type for the assignment to succeed.
        sb_play_land.setOnSeekBarChangeListener(seekBarChangeListener);

        // 横屏左上的
        iv_finish_id = resources.getIdentifier("iv_finish", "id", packageName);
        iv_finish = view.findViewById(iv_finish_id);
        iv_finish.setOnClickListener(this);
        tv_title_id = resources.getIdentifier("tv_title", "id", packageName);
        tv_title = view.findViewById(tv_title_id);

        // 横屏的右上角
        iv_finish.setOnClickListener(this);
        iv_set_id = resources.getIdentifier("iv_set", "id", packageName);
        iv_set = view.findViewById(iv_set_id);
        iv_set.setOnClickListener(this);


        // 横屏的左下
        iv_play_land_id = resources.getIdentifier("iv_play_land", "id", packageName);
        iv_play_land = view.findViewById(iv_play_land_id);
        iv_play_land.setOnClickListener(this);
        tv_curtime_land_id = resources.getIdentifier("tv_curtime_land", "id", packageName);
        tv_curtime_land = view.findViewById(tv_curtime_land_id);
        tv_tottime_land_id = resources.getIdentifier("tv_tottime_land", "id", packageName);
       tv_tottime_land = view.findViewById(tv_tottime_land_id);

        // 切换竖屏
        iv_port_id = resources.getIdentifier("iv_port", "id", packageName);
        iv_port = view.findViewById(iv_port_id);
        iv_port.setOnClickListener(this);

        // 码率 portrait
        rl_center_bit_portrait_id = resources.getIdentifier("rl_center_bit_portrait", "id", packageName);
        rl_center_bit_portrait = view.findViewById(rl_center_bit_portrait_id);
        tv_bit_portrait_id = resources.getIdentifier("tv_bit_portrait", "id", packageName);
        tv_bit_portrait = view.findViewById(tv_bit_portrait_id);
        tv_bit_portrait.setOnClickListener(this);
        tv_sc_portrait_id = resources.getIdentifier("tv_sc_portrait", "id", packageName);
        tv_sc_portrait = view.findViewById(tv_sc_portrait_id);
        tv_sc_portrait.setOnClickListener(this);
        tv_hd_portrait_id = resources.getIdentifier("tv_hd_portrait", "id", packageName);
        tv_hd_portrait = view.findViewById(tv_hd_portrait_id);
        tv_hd_portrait.setOnClickListener(this);
        tv_flu_portrait_id = resources.getIdentifier("tv_flu_portrait", "id", packageName);
        tv_flu_portrait = view.findViewById(tv_flu_portrait_id);
        tv_flu_portrait.setOnClickListener(this);
        tv_auto_portrait_id = resources.getIdentifier("tv_auto_portrait", "id", packageName);
        tv_auto_portrait = view.findViewById(tv_auto_portrait_id);
        tv_auto_portrait.setOnClickListener(this);

        // 字幕选择 portrait
        rl_center_subtitle_portrait_id = resources.getIdentifier("rl_center_subtitle_portrait", "id", packageName);
        rl_center_subtitle_portrait = view.findViewById(rl_center_subtitle_portrait_id);
        tv_subtitle_portrait_id = resources.getIdentifier("tv_subtitle_portrait", "id", packageName);
        tv_subtitle_portrait = view.findViewById(tv_subtitle_portrait_id);
        tv_subtitle_portrait.setOnClickListener(this);
        tv_srt1_portrait_id = resources.getIdentifier("tv_srt1_portrait", "id", packageName);
        tv_srt1_portrait = view.findViewById(tv_srt1_portrait_id);
        tv_srt1_portrait.setOnClickListener(this);
        tv_srt2_portrait_id = resources.getIdentifier("tv_srt2_portrait", "id", packageName);
        tv_srt2_portrait = view.findViewById(tv_srt2_portrait_id);
        tv_srt2_portrait.setOnClickListener(this);
        tv_srt3_portrait_id = resources.getIdentifier("tv_srt3_portrait", "id", packageName);
        tv_srt3_portrait = view.findViewById(tv_srt3_portrait_id);
        tv_srt3_portrait.setOnClickListener(this);
        tv_srt4_portrait_id = resources.getIdentifier("tv_srt4_portrait", "id", packageName);
        tv_srt4_portrait = view.findViewById(tv_srt4_portrait_id);
        tv_srt4_portrait.setOnClickListener(this);

        // 码率
        rl_center_bit_id = resources.getIdentifier("rl_center_bit", "id", packageName);
        rl_center_bit = view.findViewById(rl_center_bit_id);
        tv_bit_id = resources.getIdentifier("tv_bit", "id", packageName);
        tv_bit = view.findViewById(tv_bit_id);
        tv_bit.setOnClickListener(this);
        tv_sc_id = resources.getIdentifier("tv_sc", "id", packageName);
        tv_sc = view.findViewById(tv_sc_id);
        tv_sc.setOnClickListener(this);
        tv_hd_id = resources.getIdentifier("tv_hd", "id", packageName);
        tv_hd = view.findViewById(tv_hd_id);
        tv_hd.setOnClickListener(this);
        tv_flu_id = resources.getIdentifier("tv_flu", "id", packageName);
        tv_flu = view.findViewById(tv_flu_id);
        tv_flu.setOnClickListener(this);
        tv_auto_id = resources.getIdentifier("tv_auto", "id", packageName);
        tv_auto = view.findViewById(tv_auto_id);
        tv_auto.setOnClickListener(this);
        iv_close_bit_id = resources.getIdentifier("iv_close_bit", "id", packageName);
        iv_close_bit = view.findViewById(iv_close_bit_id);
        iv_close_bit.setOnClickListener(this);

        // 字幕选择
        rl_center_subtitle_id = resources.getIdentifier("rl_center_subtitle", "id", packageName);
        rl_center_subtitle = view.findViewById(rl_center_subtitle_id);
        tv_subtitle_id = resources.getIdentifier("tv_subtitle", "id", packageName);
        tv_subtitle = view.findViewById(tv_subtitle_id);
        tv_subtitle.setOnClickListener(this);
        tv_srt1_id = resources.getIdentifier("tv_srt1", "id", packageName);
        tv_srt1 = view.findViewById(tv_srt1_id);
        tv_srt1.setOnClickListener(this);
        tv_srt2_id = resources.getIdentifier("tv_srt2", "id", packageName);
        tv_srt2 = view.findViewById(tv_srt2_id);
        tv_srt2.setOnClickListener(this);
        tv_srt3_id = resources.getIdentifier("tv_srt3", "id", packageName);
        tv_srt3 = view.findViewById(tv_srt3_id);
        tv_srt3.setOnClickListener(this);
        tv_srt4_id = resources.getIdentifier("tv_srt4", "id", packageName);
        tv_srt4 = view.findViewById(tv_srt4_id);
        tv_srt4.setOnClickListener(this);
        iv_close_srt_id = resources.getIdentifier("iv_close_srt", "id", packageName);
        iv_close_srt = view.findViewById(iv_close_srt_id);
        iv_close_srt.setOnClickListener(this);

        // 播放设置
        rl_center_set_id = resources.getIdentifier("rl_center_set", "id", packageName);
        rl_center_set = view.findViewById(rl_center_set_id);
        iv_close_set_id = resources.getIdentifier("iv_close_set", "id", packageName);
        iv_close_set = view.findViewById(iv_close_set_id);
        iv_close_set.setOnClickListener(this);
        play_speed_5_id = resources.getIdentifier("play_speed_5", "id", packageName);
        play_speed_5 = view.findViewById(play_speed_5_id);
        play_speed_5.setOnClickListener(this);
        play_speed_10_id = resources.getIdentifier("play_speed_10", "id", packageName);
        play_speed_10 = view.findViewById(play_speed_10_id);
        play_speed_10.setOnClickListener(this);
        play_speed_12_id = resources.getIdentifier("play_speed_12", "id", packageName);
        play_speed_12 = view.findViewById(play_speed_12_id);
        play_speed_12.setOnClickListener(this);
        play_speed_15_id = resources.getIdentifier("play_speed_15", "id", packageName);
        play_speed_15 = view.findViewById(play_speed_15_id);
        play_speed_15.setOnClickListener(this);
        play_speed_20_id = resources.getIdentifier("play_speed_20", "id", packageName);
        play_speed_20 = view.findViewById(play_speed_20_id);
        play_speed_20.setOnClickListener(this);
        srt_size_s_id = resources.getIdentifier("srt_size_s", "id", packageName);
        srt_size_s = view.findViewById(srt_size_s_id);
        srt_size_s.setOnClickListener(this);
        srt_size_m_id = resources.getIdentifier("srt_size_m", "id", packageName);
        srt_size_m = view.findViewById(srt_size_m_id);
        srt_size_m.setOnClickListener(this);
        srt_size_b_id = resources.getIdentifier("srt_size_b", "id", packageName);
        srt_size_b = view.findViewById(srt_size_b_id);
        srt_size_b.setOnClickListener(this);
        play_mode_1_id = resources.getIdentifier("play_mode_1", "id", packageName);
        play_mode_1 = view.findViewById(play_mode_1_id);
        play_mode_1.setOnClickListener(this);
        play_mode_2_id = resources.getIdentifier("play_mode_2", "id", packageName);
        play_mode_2 = view.findViewById(play_mode_2_id);
        play_mode_2.setOnClickListener(this);
        play_mode_3_id = resources.getIdentifier("play_mode_3", "id", packageName);
        play_mode_3 = view.findViewById(play_mode_3_id);
        play_mode_3.setOnClickListener(this);
        play_mode_4_id = resources.getIdentifier("play_mode_4", "id", packageName);
        play_mode_4 = view.findViewById(play_mode_4_id);
        play_mode_4.setOnClickListener(this);

        //选集
        tv_choose_id=resources.getIdentifier("tv_choose", "id", packageName);
        tv_choose=view.findViewById(tv_choose_id);
        tv_choose.setOnClickListener(this);

        //选集视图
        rl_center_choose_tv_id=resources.getIdentifier("rl_center_choose_tv", "id", packageName);
        rl_center_choose_tv=view.findViewById(rl_center_choose_tv_id);
        iv_close_tv_choose_id=resources.getIdentifier("iv_close_tv_choose", "id", packageName);
        iv_close_tv_choose=view.findViewById(iv_close_tv_choose_id);
        iv_close_tv_choose.setOnClickListener(this);

        //选集列表
        tube_video_list_id=resources.getIdentifier("tube_video_list", "id", packageName);
        // Container that setTubeMediaSetView clears and refills with one TextView per episode
        // entry.
        tube_video_list=view.findViewById(tube_video_list_id);
    }

    /**
     * Bottom and top subtitle views are given together; both receive the same text size in every
     * size change.
     */
    public void setSrtTextView(TextView srtTextView,TextView topSrtTextView) {
        this.srtTextView = srtTextView;
        this.topSrtTextView=topSrtTextView;
    }

    /*设置tube视频集*/
    public void setTubeMediaSetView(JSONObject final_tube_video_set, int cur_tube_video_id, PolyvSDKClient final_client) {

    	// Existing items are removed first, so each call rebuilds the list from scratch. This is
    	// what lets the click handler below re-run this method to move the highlight to a new
    	// episode.
    	tube_video_list.removeAllViewsInLayout();
    	
    	// Entries are added in the key iteration order of the JSON object; the keys themselves are
    	// not used except to fetch each entry.
    	Iterator<String> it = final_tube_video_set.keys();
    	while (it.hasNext()) {    		

    		String key = it.next();
    		// If an entry lacks pid, title, media_type or tube_video_id, or holds the wrong type,
    		// JSONException is thrown and caught at the end of the loop. That entry is then
    		// skipped without any item or log.
    		try {
    			
				JSONObject vid_obj = final_tube_video_set.getJSONObject(key);

				String pid = vid_obj.getString("pid");
				String title = vid_obj.getString("title");
				int media_type = vid_obj.getInt("media_type");
				// Declared final so the anonymous span below can compare it with cur_tube_video_id
				// and pass it on when clicked.
				final int final_tube_video_id = vid_obj.getInt("tube_video_id");
				
				
				SpannableString item_title = new SpannableString(title);
				// The link starts after the "N. " prefix; a title with no text after a dot is linked whole.
				int span_start = title.indexOf(".") + 2;
				// Worked cases: "3. Intro" has its dot at 1, so the link starts at 3 and covers
				// "Intro". "Intro" has no dot, so the start becomes 0. "Part." has its dot at 4,
				// giving 6, which is not below the length 5, so the start is again 0.
				if (title.indexOf(".") < 0 || span_start >= title.length()) span_start = 0;

	            // The clickable span runs from span_start to the end of the title. Its drawing
	            // colors the current episode blue and underlined and the others white without
	            // underline.
	            item_title.setSpan(new ClickableSpan() {
	                @Override
	                public void updateDrawState(TextPaint ds) {
	                    super.updateDrawState(ds);
	                    // cur_tube_video_id is the value captured when the list was built, so the
	                    // highlight only moves when the list is rebuilt with a new current id.
	                    if (cur_tube_video_id == final_tube_video_id){
	                    	ds.setColor(Color.rgb(49,173,254));
	                        ds.setUnderlineText(true);
	                    }else{
	                    	ds.setColor(Color.rgb(255,255,255));
	                        ds.setUnderlineText(false);
	                    }
	                }

	                @Override
	                public void onClick(View view) {	

	                    	// Type 1 entries switch only when they differ from the current
	                    	// episode; clicking the current one does nothing. Type 2 entries run
	                    	// the second branch even if current, and any other media_type value
	                    	// leaves the click without effect.
	                    	if (cur_tube_video_id != final_tube_video_id && media_type == 1)
	                    	{
	                    		// A fresh random UUID becomes the client's viewer id and is
	                    		// reported as video_session_id before the new video is loaded.
	                    		String new_id = UUID.randomUUID().toString();
	                			System.out.println(new_id);
	                			final_client.setViewerId(new_id);
	                			TalvadorPolyvVideo.setVideoStStringCallback("video_session_id", new_id);
	                		
		                    	videoView.setAutoPlay(false);
		                    	// The new vid is loaded with autoplay off. preparedSRT then clears
		                    	// the on-screen subtitle text and rebuilds the subtitle choices
		                    	// from the player's video info.
		                    	videoView.setVid(pid);
		                    	preparedSRT(videoView);
		                    	// Rebuilds this list with the clicked id as current, so the
		                    	// highlight moves and later clicks compare against the new
		                    	// episode.
		                    	setTubeMediaSetView(final_tube_video_set, final_tube_video_id, final_client);
		                    	resetTvChooseLayout(View.GONE);
		                    	hide();
		                    	
		                    	TalvadorPolyvVideo.setVideoStCallback("cur_tube_video_id", final_tube_video_id);
	                    	}else if (media_type == 2){

	                    		// For type 2 the player is stopped and the page returns to
	                    		// portrait. The reports carry the episode id, the media type and
	                    		// an empty session id, leaving the new content to the code that
	                    		// receives them.
	                    		videoView.stopPlayback();	                    		
	                    		changeToPortrait();
	                    		
	                    		TalvadorPolyvVideo.setVideoStCallback("cur_tube_video_id", final_tube_video_id);
	                    		TalvadorPolyvVideo.setVideoStCallback("cur_media_type", media_type);
	                    		TalvadorPolyvVideo.setVideoStStringCallback("video_session_id", "");
	                    		
	                    		resetTvChooseLayout(View.GONE);
	                    		hide();

	                    	}
	                }
	            }, span_start, item_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


	            // Each item is a plain bold 16sp TextView built with the Cordova layout's Context.
	            TextView tv_item = new TextView(cordova_layout.getContext());
	            tv_item.setText(item_title);
	            tv_item.setTextSize(16);
	            tv_item.setPadding(0, 0, 0, 20);
	            tv_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

	            // The whole text gets the same color the span uses, so any prefix outside the
	            // span, such as "3. ", matches the linked part.
	            if (cur_tube_video_id == final_tube_video_id){
	            	tv_item.setTextColor(Color.rgb(49,173,254));
                }else{
                	tv_item.setTextColor(Color.rgb(255,255,255));
                }
	            
	            // LinkMovementMethod is what delivers touches to the ClickableSpan; without it the
	            // span would draw but never receive onClick.
	            tv_item.setMovementMethod(LinkMovementMethod.getInstance());
	            
	            // Params are copied from the list container and then set to wrap content in both
	            // directions for the item.
	            ViewGroup.LayoutParams item_layout = new ViewGroup.LayoutParams(tube_video_list.getLayoutParams());
	            item_layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	            item_layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	            
	            tv_item.setLayoutParams(item_layout);

	            tube_video_list.addView(tv_item);

			} catch (JSONException e) {}
    		
    	}

    }



    // 播放/暂停
    public void playOrPause() {
        // Does nothing when no player is set. A selected play button stands for the paused state,
        // and both buttons are updated together.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                iv_play.setSelected(true);
                iv_play_land.setSelected(true);
            } else {
                videoView.start();
                iv_play.setSelected(false);
                iv_play_land.setSelected(false);
            }
        }
    }

    // 播放设置
    public void setVideoPlay(int play_speed, final int srt_size, int play_mode) {
        // Each argument equal to 0 means leave that setting unchanged; a nonzero value is applied
        // and reported. resetPlaySpeedView, resetSrtSizeView and resetPlayModeView each pass one
        // nonzero value. Nothing happens at all when no player is set.
        if (videoView != null) {
            Log.d("videoPlaySetting", "play_speed: " + play_speed);
            if (play_speed != 0) {
                // Speed is given in tenths: 15 becomes 1.5f and 5 becomes 0.5f. initPlaySpeedView
                // then reads the speed back from the player to move the highlight.
                videoView.setSpeed(play_speed / 10f);
                TalvadorPolyvVideo.setVideoStCallback("cur_play_speed", play_speed);
                initPlaySpeedView();
            }
            if (srt_size != 0) {
                // Text sizes are set on the UI thread and depend on the orientation at the time
                // the runnable runs: landscape uses 14, 21 and 28, portrait 10, 14 and 21. For
                // example, srt_size 2 in portrait gives 14. A value outside 1 to 3 changes no size
                // but is still reported below.
                videoActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int sizeS;
                        final int sizeM;
                        final int sizeB;
                        if (PolyvScreenUtils.isLandscape(mContext)) {
                            sizeS = 14;
                            sizeM = 21;
                            sizeB = 28;
                        } else {
                            sizeS = 10;
                            sizeM = 14;
                            sizeB = 21;
                        }
                        switch (srt_size) {
                            case 1:
                                topSrtTextView.setTextSize(sizeS);
                                srtTextView.setTextSize(sizeS);
                                break;
                            case 2:
                                topSrtTextView.setTextSize(sizeM);
                                srtTextView.setTextSize(sizeM);
                                break;
                            case 3:
                                topSrtTextView.setTextSize(sizeB);
                                srtTextView.setTextSize(sizeB);
                                break;
                        }
                    }
                });
                // initSrtSizeView picks its highlight from TalvadorPolyvVideo.getCurrentSrtSize(),
                // not from srt_size.
                TalvadorPolyvVideo.setVideoStCallback("cur_srt_size", srt_size);
                initSrtSizeView();
            }
            if (play_mode != 0) {
            	// The stretch mode is only reported and highlighted here; this method makes no
            	// videoView call for it.
            	TalvadorPolyvVideo.setVideoStCallback("cur_play_mode", play_mode);
                initPlayModeView();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructed the controller. SHOW_PROGRESS reposts itself from showProgress, and HIDE comes
     * from resetHideTime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    showProgress();
                    break;
                case HIDE:
                    hide();
                    break;
            }
        }
    };

    private void showProgress() {
        // Returning without reposting ends the once-a-second loop. show() starts it again when the
        // controller next appears.
        if (!isShowing)
            return;
        if (videoView == null) {
            return;
        }

        int position = videoView.getCurrentPosition();
        // Duration is cut down to whole seconds, for example 65432 ms becomes 65000 ms, so the
        // total shown and the progress end agree at second precision.
        int duration = (videoView.getDuration() / 1000) * 1000;

        // After a normal completion, or when the position has passed the truncated duration, the
        // position is clamped to the duration so the time label and bar reach the end together.
        // Completion through an exception is left as reported.
        if (!videoView.isExceptionCompleted() && (videoView.isCompletedState() || position > duration)) {
            position = duration;
        }

        int percent = videoView.getBufferPercentage();

        // While the user drags, the time labels and thumb are left alone so the drag preview
        // written by onProgressChanged is not overwritten.
        if (!status_dragging) {
            tv_curtime.setText(PolyvTimeUtils.generateTime(position));
            tv_curtime_land.setText(PolyvTimeUtils.generateTime(position));

            if (duration > 0) {
                // The 1L turns the multiplication into long arithmetic before dividing, so large
                // max times position values cannot overflow int. Example: max 1000, position
                // 30000, duration 60000 gives 500. A zero duration sets progress 0 instead of
                // dividing.
                sb_play.setProgress((int) (sb_play.getMax() * 1L * position / duration));
                sb_play_land.setProgress((int) (sb_play_land.getMax() * 1L * position / duration));
            } else {
                sb_play.setProgress(0);
                sb_play_land.setProgress(0);
            }
        }
        // Buffer percent maps onto the secondary progress, for example max 1000 at 37 percent
        // gives 370; this is updated even during a drag.
        sb_play.setSecondaryProgress(sb_play.getMax() * percent / 100);
        sb_play_land.setSecondaryProgress(sb_play_land.getMax() * percent / 100);
        if (videoView.isPlaying()) {
            iv_play.setSelected(false);
            iv_play_land.setSelected(false);
        } else {
            iv_play.setSelected(true);
            iv_play_land.setSelected(true);
        }

        // The delay lands the next update on the next whole second of playback: at position 12345
        // it waits 655 ms, and at 12000 it waits a full 1000 ms.
        handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 1000 - (position % 1000));
    }

    /**
     * Deliberately empty: placement comes from initConfig's views, not from an anchor.
     */
    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void show() {
        // Default auto-hide after longTime, 5000 ms.
        show(longTime);
    }

    @Override
    public boolean isShowing() {
        return this.isShowing;
    }

    /**
     * Removing both message types stops the pending auto-hide and the progress loop before the
     * view is hidden and isShowing is cleared.
     */
    @Override
    public void hide() {
        handler.removeMessages(HIDE);
        handler.removeMessages(SHOW_PROGRESS);
        view.setVisibility(GONE);
        isShowing = false;
    }

    @Override
    public void setMediaPlayer(IPolyvVideoView player) {
        // The cast requires a PolyvVideoView; any other IPolyvVideoView implementation throws
        // ClassCastException here.
        this.videoView = (PolyvVideoView) player;
    }

    @Override
    public void onClick(View v) {
        // Each test is a separate if, not else-if, so every branch whose id matches the clicked
        // view runs.
        if (v.getId() == iv_play_id || v.getId() == iv_play_land_id) {
            playOrPause();
        }
        if (v.getId() == iv_land_id) {
            changeToLandscape();
        }

        if (v.getId() == iv_finish_id || v.getId() == iv_port_id) {
            changeToPortrait();
        }

        // 码率 portrait
        if (v.getId() == tv_bit_portrait_id) {
        	// Records whether this popup was open, closes both portrait popups, then reopens it
        	// only if it had been closed. One click thus toggles it and also closes the subtitle
        	// popup.
        	boolean activated = (rl_center_bit_portrait.getVisibility() == View.VISIBLE);
        	hidePortraitPopupView();
        	
        	if(!activated)
        	{
        		rl_center_bit_portrait.setVisibility(View.VISIBLE);
        	}
        }

        // 码率
        if (v.getId() == tv_bit_id) {    	
            // The landscape panel toggles through resetBitRateLayout, which also manages the bars,
            // the auto-hide and the other panels.
            if (rl_center_bit.getVisibility() == View.GONE){
            	resetBitRateLayout(View.VISIBLE);
            }else{
            	resetBitRateLayout(View.GONE);
            }
        }
        // 选择字幕 portrait
        if (v.getId() == tv_subtitle_portrait_id) {
        	// Same toggle pattern as the portrait bit-rate label, with the roles of the two popups
        	// swapped.
        	boolean activated = (rl_center_subtitle_portrait.getVisibility() == View.VISIBLE);
        	hidePortraitPopupView();
        	if(!activated)
        	{
        		rl_center_subtitle_portrait.setVisibility(View.VISIBLE);
        	}
        }

        // 选择字幕
        if (v.getId() == tv_subtitle_id) {  
        	
            if (rl_center_subtitle.getVisibility() == View.GONE){
            	resetSrtLayout(View.VISIBLE);
            }else{
            	resetSrtLayout(View.GONE);
            }
        }

        // 超清
        if (v.getId() == tv_sc_portrait_id || v.getId() == tv_sc_id) {
            // Both copies of a choice map to one bit-rate code: 3, 2, 1 and 0 for the four labels
            // in turn, which initBitRateView uses for highlighting.
            resetBitRateView(3);
        }

        // 高清
        if (v.getId() == tv_hd_portrait_id || v.getId() == tv_hd_id) {
            resetBitRateView(2);
        }

        // 流畅
        if (v.getId() == tv_flu_portrait_id || v.getId() == tv_flu_id) {
            resetBitRateView(1);
        }

        // 自动
        if (v.getId() == tv_auto_portrait_id || v.getId() == tv_auto_id) {
            resetBitRateView(0);
        }

        // 字幕
        if (v.getId() == tv_srt1_portrait_id || v.getId() == tv_srt1_id) {
            // Subtitle slots map to indexes 0 to 3. Index 3 is the extra slot that
            // initSrtView(int) turns into a fixed string instead of a list key.
            resetSrtView(0);
        }

        if (v.getId() == tv_srt2_portrait_id || v.getId() == tv_srt2_id) {
            resetSrtView(1);
        }

        if (v.getId() == tv_srt3_portrait_id || v.getId() == tv_srt3_id) {
            resetSrtView(2);
        }

        if (v.getId() == tv_srt4_portrait_id || v.getId() == tv_srt4_id) {
            resetSrtView(3);
        }

        // 关闭码率 字幕
        if (v.getId() == iv_close_bit_id || v.getId() == iv_close_srt_id) {
            hide();
        }
        //设置
        if (v.getId() == iv_set_id) {
            resetMediaSetLayout(View.VISIBLE);
        }
        //关闭设置
        if (v.getId() == iv_close_set_id) {
            // Closing settings hides the panel and then the whole controller; resetMediaSetLayout
            // itself restores nothing on GONE.
            resetMediaSetLayout(View.GONE);
            hide();
        }

        // 播放设置
        if (v.getId() == play_speed_5_id) {
            resetPlaySpeedView(5);
        }
        if (v.getId() == play_speed_10_id) {
            resetPlaySpeedView(10);
        }
        if (v.getId() == play_speed_12_id) {
            resetPlaySpeedView(12);
        }
        if (v.getId() == play_speed_15_id) {
            resetPlaySpeedView(15);
        }
        if (v.getId() == play_speed_20_id) {
            resetPlaySpeedView(20);
        }
        if (v.getId() == srt_size_s_id) {
            resetSrtSizeView(1);
        }
        if (v.getId() == srt_size_m_id) {
            resetSrtSizeView(2);
        }
        if (v.getId() == srt_size_b_id) {
            resetSrtSizeView(3);
        }
        if (v.getId() == play_mode_1_id) {
            resetPlayModeView(1);
        }
        if (v.getId() == play_mode_2_id) {
            resetPlayModeView(2);
        }
        if (v.getId() == play_mode_3_id) {
            resetPlayModeView(3);
        }
        if (v.getId() == play_mode_4_id) {
            resetPlayModeView(4);
        }
        
        //选集
        if (v.getId() == tv_choose_id) {    	
        	// Opening the episode panel turns off auto-hide and closes the other panels; see
        	// resetTvChooseLayout.
        	resetTvChooseLayout(View.VISIBLE);
        }
        
        //关闭选集视图
        if (v.getId() == iv_close_tv_choose_id) {    	
        	resetTvChooseLayout(View.GONE);
            hide();
        }
        
    }

    @Override
    public void show(int timeout) {

        // A negative timeout means the controller stays until hidden; resetHideTime below posts no
        // HIDE in that case.
        if (timeout < 0) {
            status_showalways = true;
        } else {
            status_showalways = false;
        }

        // Setup runs only on the transition from hidden to shown. It restores the bars, closes
        // every panel and restarts the progress loop; the removeMessages call keeps the loop to a
        // single pending SHOW_PROGRESS.
        if (!isShowing) {
            resetTopBottomLayout(View.VISIBLE);
            resetBitRateLayout(View.GONE);
            resetSrtLayout(View.GONE);
            resetMediaSetLayout(View.GONE);
            resetTvChooseLayout(View.GONE);
            view.requestFocus();
            handler.removeMessages(SHOW_PROGRESS);
            handler.sendEmptyMessage(SHOW_PROGRESS);
            // Since this block runs only when isShowing is false, the toggle always sets it to
            // true.
            isShowing = !isShowing;
            view.setVisibility(VISIBLE);
        }

        // Runs on every call, even when already shown, so each show call replaces the pending
        // auto-hide, or cancels it for a negative timeout.
        resetHideTime(timeout);
    }

    /**
     * Any pending HIDE is dropped first, so only the latest timeout applies. A negative time
     * leaves the controller without an auto-hide.
     */
    private void resetHideTime(int time) {
        handler.removeMessages(HIDE);
        if (time >= 0)
            handler.sendMessageDelayed(handler.obtainMessage(HIDE), time);
    }

    /**
     * Fills in the controls from the loaded video: total time, first image, title, bit-rate
     * choices and the speed, size and mode highlights. Does nothing when no player is set.
     */
    public void preparedView() {
        if (videoView != null) {
            int duration = videoView.getDuration();
            tv_tottime.setText(PolyvTimeUtils.generateTime(duration));
            tv_tottime_land.setText(PolyvTimeUtils.generateTime(duration));
            // videoVO is cached here and read by initBitRateViewVisible below, so it must be
            // fetched before that call.
            videoVO = videoView.getVideo();
            if (videoVO != null) {
            	TalvadorPolyvVideo.setVideoStStringCallback("image", videoVO.getFirstImage());
            }
            if (videoVO != null) {
                tv_title.setText(videoVO.getTitle()); // 视频标题
            }
            initBitRateView(videoView.getBitRate()); // 默认码率
            initBitRateViewVisible(videoView.getBitRate());
            initPlaySpeedView(); // 默认播放速度
            initSrtSizeView();// 默认字号
            initPlayModeView();// 默认拉伸方式
        }
    }

    // 获取视频info信息添加时执行
    public void preparedSRT(IPolyvVideoView videoView) {
        // The parameter shadows the videoView field. The video info is re-read into videoVO so
        // initSrtView can list its subtitle keys, and both subtitle popups are closed.
        if (videoView != null) {
            srtTextView.setText(""); // 初始化为空字幕
            topSrtTextView.setText("");// 初始化为空字幕
            videoVO = videoView.getVideo();
            // The player's current subtitle key decides which slot is highlighted; an empty key
            // selects the fourth slot.
            initSrtView(videoView.getCurrSRTKey()); // 获取有效字幕

            rl_center_subtitle_portrait.setVisibility(View.GONE);
            rl_center_subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Closes both portrait popups. The portrait label clicks call it before reopening their own
     * popup.
     */
    private void hidePortraitPopupView()
    {
    	rl_center_bit_portrait.setVisibility(View.GONE);
    	rl_center_subtitle_portrait.setVisibility(View.GONE);
    }
    
    // 根据码率高亮设置选择的码率 portrait&全屏
    private void initBitRateView(int bitRate) {
        // All eight labels are cleared first, then the pair for the given rate is selected and
        // both captions updated. A rate outside 0 to 3 leaves nothing selected and the captions
        // unchanged.
        tv_sc.setSelected(false);
        tv_sc_portrait.setSelected(false);
        tv_hd.setSelected(false);
        tv_hd_portrait.setSelected(false);
        tv_flu.setSelected(false);
        tv_flu_portrait.setSelected(false);
        tv_auto.setSelected(false);
        tv_auto_portrait.setSelected(false);
        switch (bitRate) {
            case 3:
                tv_bit.setText("超清");
                tv_bit_portrait.setText("超清");
                tv_sc.setSelected(true);
                tv_sc_portrait.setSelected(true);
                break;
            case 2:
                tv_bit.setText("高清");
                tv_bit_portrait.setText("高清");
                tv_hd.setSelected(true);
                tv_hd_portrait.setSelected(true);
                break;
            case 1:
                tv_bit.setText("流畅");
                tv_bit_portrait.setText("流畅");
                tv_flu.setSelected(true);
                tv_flu_portrait.setSelected(true);
                break;
            case 0:
                tv_bit.setText("自动");
                tv_bit_portrait.setText("自动");
                tv_auto.setSelected(true);
                tv_auto_portrait.setSelected(true);
                break;
        }
    }

    private void initBitRateViewVisible(int currentBitRate) {
        tv_sc.setVisibility(View.GONE);
        tv_sc_portrait.setVisibility(View.GONE);
        tv_hd.setVisibility(View.GONE);
        tv_hd_portrait.setVisibility(View.GONE);
        tv_flu.setVisibility(View.GONE);
        tv_flu_portrait.setVisibility(View.GONE);
        tv_auto.setVisibility(View.GONE);
        tv_auto_portrait.setVisibility(View.GONE);
        // With video info, the cases fall through on purpose: dfNum 3 shows all four pairs, 2
        // shows all but the top one, and 1 shows the lowest and the automatic choice. Any other
        // dfNum leaves every choice hidden.
        if (videoVO != null) {
            switch (videoVO.getDfNum()) {
                case 3:
                    tv_sc.setVisibility(View.VISIBLE);
                    tv_sc_portrait.setVisibility(View.VISIBLE);
                case 2:
                    tv_hd.setVisibility(View.VISIBLE);
                    tv_hd_portrait.setVisibility(View.VISIBLE);
                case 1:
                    tv_flu.setVisibility(View.VISIBLE);
                    tv_flu_portrait.setVisibility(View.VISIBLE);
                    tv_auto.setVisibility(View.VISIBLE);
                    tv_auto_portrait.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Without video info, only the pair matching the current bit rate is shown.
            switch (currentBitRate) {
                case 3:
                    tv_sc.setVisibility(View.VISIBLE);
                    tv_sc_portrait.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tv_hd.setVisibility(View.VISIBLE);
                    tv_hd_portrait.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_flu.setVisibility(View.VISIBLE);
                    tv_flu_portrait.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    tv_auto.setVisibility(View.VISIBLE);
                    tv_auto_portrait.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void resetBitRateView(final int bitRate) {
        // The flag is set whenever the player is playing at the time of the request, before
        // knowing whether the change is accepted.
        if (videoView != null && videoView.isPlaying())
            TalvadorPolyvVideo.isChangeBitRate = true;
        // changeBitRate's result decides the outcome: on success the highlight moves and the
        // controller hides, and on failure or with no player the panel stays as it is.
        boolean changed = videoView != null ? videoView.changeBitRate(bitRate) : false;
        if (changed) {
            initBitRateView(bitRate);
            hide();
        }

    }

    private void resetBitRateLayout(int visibility) {
        // The single-argument form always restores the bars when closing; the two-argument form
        // with false is used when another panel is opening.
        resetBitRateLayout(visibility, true);
    }

    private void resetBitRateLayout(int visibility, boolean resetTopBottom) {
        if (visibility == View.VISIBLE) {
            // show(-1) runs first; if the controller was hidden, it closes all panels, including
            // this one, before the lines below set it up.
            show(-1);// 码率选择期间不自动隐藏控制器
            // isBit true hides only the top bar, so the bottom bar and landscape seek bar stay
            // visible while choosing a bit rate.
            resetTopBottomLayout(View.GONE,true); // 码率选择期间隐藏竖屏图标控制器
            // false keeps the subtitle panel's close from restoring the bars that this method just
            // hid.
            resetSrtLayout(View.GONE,false); // 码率选择期间隐藏字幕选择
            resetMediaSetLayout(View.GONE); // 码率选择期间隐藏设置选择
            resetTvChooseLayout(View.GONE); //码率选择期间隐藏选集选择
        } else {
            // When closing on its own, the panel brings back both bars and restarts the 5000 ms
            // auto-hide that show(-1) had cancelled.
            if (resetTopBottom) {
                resetTopBottomLayout(View.VISIBLE);
                requestFocus();
                resetHideTime(longTime);
            }
        }

        // Both the landscape and portrait panels get the same visibility, whichever layout is
        // showing.
        rl_center_bit.setVisibility(visibility);
        rl_center_bit_portrait.setVisibility(visibility);
    }

    private void resetSrtLayout(int visibility) {
        resetSrtLayout(visibility, true);
    }

    /**
     * Mirrors resetBitRateLayout with the roles of the bit-rate and subtitle panels swapped.
     */
    private void resetSrtLayout(int visibility, boolean resetTopBottom) {
        if (visibility == View.VISIBLE) {
            show(-1);
            resetTopBottomLayout(View.GONE,true);// 字幕选择期间隐藏竖屏图标控制器
            resetBitRateLayout(View.GONE,false);// 字幕选择期间隐藏码率选择
            resetMediaSetLayout(View.GONE);// 字幕选择期间隐藏设置选择
            resetTvChooseLayout(View.GONE); //字幕选择期间隐藏选集选择
        } else {
            if (resetTopBottom) {
                resetTopBottomLayout(View.VISIBLE);
                requestFocus();
                resetHideTime(longTime);
            }
        }

        rl_center_subtitle.setVisibility(visibility);
        rl_center_subtitle_portrait.setVisibility(visibility);
    }

    /**
     * Opening settings hides both bars, unlike the bit-rate and subtitle panels. Closing changes
     * only the panel, so callers such as the close button call hide() afterwards.
     */
    private void resetMediaSetLayout(int visibility) {
        if (visibility == View.VISIBLE) {
            show(-1);
            resetTopBottomLayout(View.GONE,false);
            resetBitRateLayout(View.GONE,false);
            resetTvChooseLayout(View.GONE); //设置期间隐藏选集选择
        }

        rl_center_set.setVisibility(visibility);
    }

    // 字幕选择
    private void resetSrtView(int index) {
        // initSrtView(int) both moves the highlight and returns the key passed to changeSRT; the
        // panel then closes and the controller hides.
        if (videoView != null) {
            videoView.changeSRT(initSrtView(index));
            resetSrtLayout(View.GONE);
            hide();
        }
    }

    // 字幕初始
    private String initSrtView(int index) {
        tv_srt1_portrait.setSelected(false);
        tv_srt2_portrait.setSelected(false);
        tv_srt3_portrait.setSelected(false);
        tv_srt4_portrait.setSelected(false);
        tv_srt1.setSelected(false);
        tv_srt2.setSelected(false);
        tv_srt3.setSelected(false);
        tv_srt4.setSelected(false);
        // Keys come from the video's subtitle map in its key-set order, the same order
        // initSrtView(String) uses to label the slots.
        List<String> srtList = new ArrayList<String>();
        if (videoVO != null)
            srtList.addAll(videoVO.getVideoSRT().keySet());
        switch (index) {
            case 3:
                tv_srt4_portrait.setSelected(true);
                tv_srt4.setSelected(true);
                break;
            case 2:
                tv_srt3_portrait.setSelected(true);
                tv_srt3.setSelected(true);
                break;
            case 1:
                tv_srt2_portrait.setSelected(true);
                tv_srt2.setSelected(true);
                break;
            case 0:
                tv_srt1_portrait.setSelected(true);
                tv_srt1.setSelected(true);
                break;
        }
        // Index 3 returns a fixed string instead of a key. Any other index must be below the
        // number of keys, or List.get throws IndexOutOfBoundsException.
        return (index == 3) ? "无" : srtList.get(index);
    }

    // 字幕初始
    private void initSrtView(String selectedSrt) {
        // Slots 1 to 3 are reset to visible and unselected, then filled with up to three keys. The
        // fourth slot is never hidden here, so it stays available even when the video has no
        // subtitles.
        tv_srt1_portrait.setSelected(false);
        tv_srt2_portrait.setSelected(false);
        tv_srt3_portrait.setSelected(false);
        tv_srt1_portrait.setVisibility(View.VISIBLE);
        tv_srt2_portrait.setVisibility(View.VISIBLE);
        tv_srt3_portrait.setVisibility(View.VISIBLE);
        tv_srt4_portrait.setSelected(false);
        tv_srt1.setSelected(false);
        tv_srt2.setSelected(false);
        tv_srt3.setSelected(false);
        tv_srt1.setVisibility(View.VISIBLE);
        tv_srt2.setVisibility(View.VISIBLE);
        tv_srt3.setVisibility(View.VISIBLE);
        tv_srt4.setSelected(false);
        List<String> srtList = new ArrayList<String>();
        if (videoVO != null)
            srtList.addAll(videoVO.getVideoSRT().keySet());
        Log.d("videoPlaySetting", "视频vo: " + (videoVO != null ? videoVO.getVideoSRT() : null));
        // The default branch handles three or more keys: the first three get slots and further
        // keys get none. Zero keys hide slots 1 to 3.
        switch (srtList.size()) {
            case 1:
                tv_srt1_portrait.setText(srtList.get(0));
                tv_srt2_portrait.setVisibility(View.GONE);
                tv_srt3_portrait.setVisibility(View.GONE);
                tv_srt1.setText(srtList.get(0));
                tv_srt2.setVisibility(View.GONE);
                tv_srt3.setVisibility(View.GONE);
                break;
            case 2:
                tv_srt1_portrait.setText(srtList.get(0));
                tv_srt2_portrait.setText(srtList.get(1));
                tv_srt3_portrait.setVisibility(View.GONE);
                tv_srt1.setText(srtList.get(0));
                tv_srt2.setText(srtList.get(1));
                tv_srt3.setVisibility(View.GONE);
                break;
            default:
                tv_srt1_portrait.setText(srtList.get(0));
                tv_srt2_portrait.setText(srtList.get(1));
                tv_srt3_portrait.setText(srtList.get(2));
                tv_srt1.setText(srtList.get(0));
                tv_srt2.setText(srtList.get(1));
                tv_srt3.setText(srtList.get(2));
                break;
            case 0:
                tv_srt1_portrait.setVisibility(View.GONE);
                tv_srt2_portrait.setVisibility(View.GONE);
                tv_srt3_portrait.setVisibility(View.GONE);
                tv_srt1.setVisibility(View.GONE);
                tv_srt2.setVisibility(View.GONE);
                tv_srt3.setVisibility(View.GONE);
                break;
        }
        // An empty or null current key selects the fourth slot. Otherwise the key's position in
        // the list picks the slot, and a key not in the list, or at position 3 or beyond, selects
        // nothing.
        if (TextUtils.isEmpty(selectedSrt)) {
            tv_srt4_portrait.setSelected(true);
            tv_srt4.setSelected(true);
        } else {
            switch (srtList.indexOf(selectedSrt)) {
                case 2:
                    tv_srt3_portrait.setSelected(true);
                    tv_srt3.setSelected(true);
                    break;
                case 1:
                    tv_srt2_portrait.setSelected(true);
                    tv_srt2.setSelected(true);
                    break;
                case 0:
                    tv_srt1_portrait.setSelected(true);
                    tv_srt1.setSelected(true);
                    break;
            }
        }
    }
    
    private void initChooseTvView() {
    }

    private void resetChooseTvView() {
    }
    
    /*重置选集布局*/
    private void resetTvChooseLayout(int visibility){
    	// Opening the episode panel disables auto-hide, hides both bars and closes the other three
    	// panels. Closing only hides the panel, so the callers that close it also call hide().
    	if (visibility == View.VISIBLE) {
            show(-1);
            resetTopBottomLayout(View.GONE,false);
            resetBitRateLayout(View.GONE,false);
            resetMediaSetLayout(View.GONE); // 选集列表显示期间隐藏设置选择
            resetSrtLayout(View.GONE,false);// 选集列表显示期间隐藏字幕选择
        }
    	rl_center_choose_tv.setVisibility(visibility);
    }

    // 播放速度
    private void initPlaySpeedView() {
        // 设置
        play_speed_5.setSelected(false);
        play_speed_10.setSelected(false);
        play_speed_12.setSelected(false);
        play_speed_15.setSelected(false);
        play_speed_20.setSelected(false);
        if (videoView != null) {
            // The player's speed is scaled to tenths and truncated, so 1.5 becomes 15. A speed
            // with no matching label leaves all five unselected.
            switch ((int) (videoView.getSpeed() * 10)) {
                case 5:
                    play_speed_5.setSelected(true);
                    break;
                case 10:
                    play_speed_10.setSelected(true);
                    break;
                case 12:
                    play_speed_12.setSelected(true);
                    break;
                case 15:
                    play_speed_15.setSelected(true);
                    break;
                case 20:
                    play_speed_20.setSelected(true);
                    break;
            }
        }
    }

    private void resetPlaySpeedView(int speed) {
        // Only the speed argument is nonzero, so setVideoPlay leaves subtitle size and mode
        // untouched.
        setVideoPlay(speed, 0, 0);
    }

    // 字号
    private void initSrtSizeView() {
        // 设置
        srt_size_s.setSelected(false);
        srt_size_m.setSelected(false);
        srt_size_b.setSelected(false);
        // Reads the size from TalvadorPolyvVideo, not from any field here; a value outside 1 to 3
        // selects nothing.
        switch (TalvadorPolyvVideo.getCurrentSrtSize()) {
            case 3:
                srt_size_b.setSelected(true);
                break;
            case 2:
                srt_size_m.setSelected(true);
                break;
            case 1:
                srt_size_s.setSelected(true);
                break;
        }
    }

    private void resetSrtSizeView(int size) {
        setVideoPlay(0, size, 0);
    }

    // 拉伸
    private void initPlayModeView() {
        // 设置
        play_mode_1.setSelected(false);
        play_mode_2.setSelected(false);
        play_mode_3.setSelected(false);
        play_mode_4.setSelected(false);
        // Highlight comes from TalvadorPolyvVideo.getCurrentPlayMode(); values outside 1 to 4
        // leave all four unselected.
        switch (TalvadorPolyvVideo.getCurrentPlayMode()) {
            case 4:
                play_mode_4.setSelected(true);
                break;
            case 3:
                play_mode_3.setSelected(true);
                break;
            case 2:
                play_mode_2.setSelected(true);
                break;
            case 1:
                play_mode_1.setSelected(true);
                break;
        }
    }

    private void resetPlayModeView(int mode) {
        setVideoPlay(0, 0, mode);
    }

    // 横屏切换
    public void changeToLandscape() {
        // Switches the activity to landscape, hides the status and navigation bars, then sizes the
        // video to fill its parent.
        PolyvScreenUtils.setLandscape(videoActivity);
        PolyvScreenUtils.hideStatusBar(videoActivity);
        PolyvScreenUtils.hideNavigationBar(videoActivity);
        initLandScapeWH();
    }

    // 横屏宽高
    private void initLandScapeWH() {
        // The parent's existing params are changed in place to fill both directions, with margins
        // zeroed when they are margin params.
        ViewGroup.LayoutParams lp = parentView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.MarginLayoutParams mlp;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            mlp = (ViewGroup.MarginLayoutParams) lp;
        } else {
            mlp = new ViewGroup.MarginLayoutParams(lp);
        }
        mlp.setMargins(0, 0, 0, 0);

        // Showing the landscape group and hiding the portrait group swaps which set of controls
        // the user sees.
        rl_land.setVisibility(View.VISIBLE);
        rl_port.setVisibility(View.GONE);

        videoActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These sizes repeat the landscape values in setVideoPlay; the two tables must
                // stay equal for a size to look the same however it was set.
                final int sizeS = 14;
                final int sizeM = 21;
                final int sizeB = 28;

                switch (TalvadorPolyvVideo.getCurrentSrtSize()) {
                    case 1:
                        topSrtTextView.setTextSize(sizeS);
                        srtTextView.setTextSize(sizeS);
                        break;
                    case 2:
                        topSrtTextView.setTextSize(sizeM);
                        srtTextView.setTextSize(sizeM);
                        break;
                    case 3:
                        topSrtTextView.setTextSize(sizeB);
                        srtTextView.setTextSize(sizeB);
                        break;
                }

            }
        });
    }

    public void changeToPortrait() {
        // The orientation change is handed to PolyvScreenUtils together with the player, then the
        // portrait size and margin are applied.
        PolyvScreenUtils.setPortrait(videoActivity, videoView);
        initPortraitWH();
    }

    // 竖屏宽高
    private void initPortraitWH() {
        ViewGroup.LayoutParams lp = parentView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // dp values become pixels for the current density: for example, video_height 200 at
        // density 3.0 gives 600 px.
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, video_height,
        app.getResources().getDisplayMetrics());
        int top_margin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, video_margin_top,
        		app.getResources().getDisplayMetrics());
        ViewGroup.MarginLayoutParams mlp;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            mlp = (ViewGroup.MarginLayoutParams) lp;
        } else {
            mlp = new ViewGroup.MarginLayoutParams(lp);
        }
        mlp.setMargins(0, top_margin, 0, 0);

        rl_port.setVisibility(View.VISIBLE);
        rl_land.setVisibility(View.GONE);

        videoActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Portrait sizes match the portrait branch of setVideoPlay: 10, 14 and 21 for
                // sizes 1, 2 and 3.
                final int sizeS = 10;
                final int sizeM = 14;
                final int sizeB = 21;

                switch (TalvadorPolyvVideo.getCurrentSrtSize()) {
                    case 1:
                        topSrtTextView.setTextSize(sizeS);
                        srtTextView.setTextSize(sizeS);
                        break;
                    case 2:
                        topSrtTextView.setTextSize(sizeM);
                        srtTextView.setTextSize(sizeM);
                        break;
                    case 3:
                        topSrtTextView.setTextSize(sizeB);
                        srtTextView.setTextSize(sizeB);
                        break;
                }

            }
        });

    }

    // 顶部、底部控制栏显示/隐藏
    private void resetTopBottomLayout(int visibility) {
        // The default form changes both bars and the landscape seek bar.
        resetTopBottomLayout(visibility, false);
    }

    private void resetTopBottomLayout(int visibility, boolean isBit) {
        rl_top.setVisibility(visibility);
        // With isBit true only the top bar changes, leaving the bottom bar and landscape seek bar
        // as they are.
        if (!isBit) {
            rl_bot.setVisibility(visibility);
            sb_play_land.setVisibility(visibility);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // After any configuration change the controller hides and the video layout is reapplied
        // for the new orientation.
        super.onConfigurationChanged(newConfig);
        resetControllerLayout();
    }

    // 重置控制器布局
    private void resetControllerLayout() {
        hide();
        PolyvScreenUtils.reSetStatusBar(videoActivity);
        // The orientation is read again here rather than taken from newConfig, and the matching
        // layout and subtitle sizes are applied.
        if (PolyvScreenUtils.isLandscape(mContext)) {
            initLandScapeWH();
        } else {
            initPortraitWH();
        }

    }

    /**
     * Both bars are assigned in initConfig; declaring them here does not change when they become
     * available.
     */
    private SeekBar sb_play;
    private PolyvTickSeekBar sb_play_land;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes made by code, such as showProgress calling setProgress, are
            // ignored; only user drags reach the preview logic.
            if (!fromUser)
                return;

            if (seekBar.getId() == sb_play_id || seekBar.getId() == sb_play_land_id) {
                // Each drag step pushes the auto-hide back 5000 ms and sets status_dragging so
                // showProgress stops moving the thumb.
                resetHideTime(longTime);
                status_dragging = true;
                if (videoView != null) {
                    // Preview position in ms: duration 60000 with progress 250 of max 1000 gives
                    // 15000. The long cast keeps the product from overflowing int.
                    long newposition = (long) videoView.getDuration() * progress / seekBar.getMax();
                    tv_curtime.setText(PolyvTimeUtils.generateTime((int) newposition));
                    tv_curtime_land.setText(PolyvTimeUtils.generateTime((int) newposition));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The selected state marks the bar as being touched and is cleared again in
            // onStopTrackingTouch.
            if (!seekBar.isSelected()) {
                seekBar.setSelected(true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.isSelected()) {
                seekBar.setSelected(false);
            }
            if (seekBar.getId() == sb_play_id || seekBar.getId() == sb_play_land_id) {
                if (videoView != null) {
                    // The release position uses the same long arithmetic as the preview, so the
                    // seek lands where the preview time pointed.
                    int newposition = (int) ((long) videoView.getDuration() * seekBar.getProgress() / seekBar.getMax());
                    // When playback has not completed, the player simply seeks to the new
                    // position.
                    if (!videoView.isCompletedState()) {
                        videoView.seekTo(newposition);
                    } else if (videoView.isCompletedState() && newposition / seekBar.getMax() * seekBar.getMax() < videoView.getDuration() / seekBar.getMax() * seekBar.getMax()) {
                        // After completion, a seek and restart happen only if the target, rounded
                        // down to a multiple of max, is below the duration rounded the same way.
                        // With max 1000 and duration 60000, a target of 59500 rounds to 59000 and
                        // restarts, while 60000 does nothing.
                        videoView.seekTo(newposition);

                        videoView.start();

                    }
                }

                // Clearing the flag lets showProgress move the thumb and time labels again on its
                // next tick.
                status_dragging = false;
            }
        }
    };
}
