/*
 * Builds the course screen fragment and turns each of its two button taps into a WebViewActivity
 * launch. onCreateView inflates the layout, lets xUtils fill the annotated view fields, sizes the
 * top bar from the screen height, hides the previous and next controls and sets the title. onClick
 * then builds a URL from a base constant, the token that ServUtils returns for the host activity
 * and an act parameter, and passes it to the activity as the "url" extra.
 */
package com.evlevan.shoutibao.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.MyApplication;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.WebViewActivity;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.ServUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Subject extends Fragment implements OnClickListener {
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.tv_last)
    private TextView tv_last;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;

    @ViewInject(R.id.bt_video)
    private Button bt_video;
    @ViewInject(R.id.bt_freevideo)
    private Button bt_freevideo;

    private final String tag = "Subject";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subject, container, false);
        // Must run before any annotated field is used; without it rl_top_menu is still null and
        // the next lines throw.
        ViewUtils.inject(this, view);
        // Registers this fragment with the shared application instance on every view creation.
        MyApplication.getInstance().addFragment(this);
        LayoutParams lp = rl_top_menu.getLayoutParams();
        // Adding 0.5 before the int cast rounds a positive product to the nearest pixel: a product
        // of 95.6 becomes 96.1 and then 96, where a plain cast would give 95.
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        rl_top_menu.setLayoutParams(lp);
        // INVISIBLE rather than GONE, so the arrows and labels keep their layout space.
        iv_last.setVisibility(View.INVISIBLE);
        tv_last.setVisibility(View.INVISIBLE);
        tv_next.setVisibility(View.INVISIBLE);
        iv_next.setVisibility(View.INVISIBLE);
        tv_title.setText("课程");

        bt_video.setOnClickListener(this);
        bt_freevideo.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both handled cases overwrite this empty value; a view id matching neither case leaves it
        // unused and starts nothing.
        String url = "";
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_video:
                // 点播视频
                intent = new Intent(getActivity(),
                        WebViewActivity.class);
                // The token is concatenated without URL encoding, so its value goes into the query
                // string exactly as ServUtils returns it.
                url=Constants.VideoUri + "?token=" + ServUtils.getToken(getActivity())+"&act=test_list";
                intent.putExtra("url", url);
                startActivity(intent);
                break;

            case R.id.bt_freevideo:
                // 靠谱试听课
                 url = Constants.VideoFreeUri + "?token="
                         + ServUtils.getToken(getActivity())
                         + "&act=111";
                intent = new Intent(getActivity(),
                        WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

                break;

        }
    }

    /**
     * 打开浏览器
     */
    private void openUrl(String url) {
        // The token is joined to the incoming URL with "?", so the URL passed in should not
        // already carry a query string.
        url += "?token=" + ServUtils.getToken(getActivity());
        Uri uri = Uri.parse(url);
        // ACTION_VIEW hands the URI to whatever app on the device handles it, not to
        // WebViewActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

}
