/*
 * Configures the tutorial shown by IntroductionFragment: its layout, three page layouts in order,
 * and the dot index markers with their selected and unselected colors. The next button scrolls one
 * page right. The start button sends an analytics event, opens StartUpStartActivity in a cleared
 * task, closes this activity and stores true under "introduction" in the "SHODAI" preferences.
 */
package com.aldatix.houdai.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.StartUpStartActivity;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} subclass.
 */
public class TutorialFragment extends IntroductionFragment {

    static final private String TAG = TutorialFragment.class.getName();

    private IntroIndexSetting mIntroIndexSetting = null;
    static final private String INDEX_TEXT = "●";
    static final private String INDEX_TEXT_COLOR_SELECT = "#129bfa";
    static final private String INDEX_TEXT_COLOR_UNSELECT = "#e6e6e6";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        float index_text_size = getActivity().getResources().getDimension(R.dimen.intro_index_text_size);
        // Built before super.onCreateView runs, so getIntroIndexSetting already returns it during
        // that call instead of null.
        mIntroIndexSetting =
                new IntroIndexSetting(INDEX_TEXT, index_text_size, INDEX_TEXT_COLOR_SELECT, INDEX_TEXT_COLOR_UNSELECT);


        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected int getFragmentId() {
        return R.layout.fragment_tutorial;
    }

    @Override
    protected List<Integer> setIntoroResources() {
        // Pages appear in the order they are added: page1, page2, then page3.
        return new ArrayList<Integer>(){
            {
                // チュートリアル画像切り替えのためのリスト
                add(R.layout.intro_page1);
                add(R.layout.intro_page2);
                add(R.layout.intro_page3);
            }
        };
    }

    @Override
    protected void onClickIntoroStart(ViewPager viewPager) {
        Log.d(TAG, "Start onClickIntoroStart");

        GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(getActivity());
        ga.sendButtonEvent(
                getString(R.string.title_activity_tutorial),
                getString(R.string.intro_start_name)
        );

        // 初回起動制御に移動
        Context context = getActivity().getApplicationContext();

        Intent intent = new Intent(context, StartUpStartActivity.class);
        // The application context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to
        // start from it; CLEAR_TOP removes activities above an existing StartUpStartActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // 終了
        getActivity().finish();

        // 共有プリファレンスに保存
        SharedPreferences preferences = getActivity().getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
        // finish() does not end this method, so the flag is still written; commit writes it
        // synchronously.
        preferences.edit().putBoolean("introduction", true).commit();

        Log.d(TAG, "End onClickIntoroStart");

    }

    @Override
    protected void onClickIntroNext(ViewPager viewPager) {

        Log.d(TAG, "Start onClickIntroNext");

        // On the last page there is no page to the right, so the pager stays where it is.
        viewPager.arrowScroll(View.FOCUS_RIGHT);

        Log.d(TAG, "End onClickIntroNext");
    }

    @Override
    protected IntroIndexSetting getIntroIndexSetting() {
        return mIntroIndexSetting;
    }

}
