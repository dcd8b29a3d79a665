/*
 * Hosts a two-tab ViewPager with Answer and AnswerAnother as child fragments, labelled 待解决 and
 * 高悬赏, under a title bar whose right icon opens Answer05Activity. The root view is built once and
 * cached in rootView. Later onCreateView calls detach it from its old parent and return it, so
 * tabs and child fragments survive the view being recreated.
 */
package com.evlevan.shoutibao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.answer.Answer05Activity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AnswerFragment extends BaseFragment {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> stringList = new ArrayList<String>();
    private List<Fragment> list = new ArrayList<Fragment>();
    /**
     * Child pages are created with this fragment and reused by the cached root view.
     */
    private Answer answer = new Answer();
    private AnswerAnother answerAnother = new AnswerAnother();

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.tv_last)
    private TextView tv_last;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Builds the layout only on the first call; afterwards the same view tree is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_answer, container,
                    false);
            ViewUtils.inject(this, rootView);

            tabLayout = (TabLayout) rootView.findViewById(R.id.table_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

            // Clearing first keeps titles and pages in step at two entries each.
            stringList.clear();
            list.clear();
            // 把待解决和高悬赏添加到List中
            stringList.add("待解决");
            stringList.add("高悬赏");

            list.add(answer);
            list.add(answerAnother);

            // 把list交给FragmentPagerAdapter这个适配器管理
            ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(
                    getChildFragmentManager(), list,
                    stringList);

            // 给viewPager设置适配器
            viewPager.setAdapter(viewPagerFragmentAdapter);

            // 要想点击标签的时候ViewPager相应的把内容显示所以要把他们关联在一起
            viewPager.setOffscreenPageLimit(2);
            // Links tabs to pages so tapping a tab switches the page; the tab labels come from the
            // pager adapter's page titles. The offscreen limit of 2 keeps both pages' views alive
            // while switching.
            tabLayout.setupWithViewPager(viewPager);

            String title = "问答中心";
            tv_title.setText(title);
            iv_next.setImageResource(R.drawable.i_96x96_me);
            // Only the right-hand icon of the title bar stays visible.
            tv_next.setVisibility(View.GONE);
            iv_last.setVisibility(View.GONE);
            tv_last.setVisibility(View.GONE);

            iv_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Request code 36 identifies the Answer05Activity result.
                    startActivityForResult(new Intent(getActivity(),
                            Answer05Activity.class), 36);
                }
            });
        } else {
            // A view can have only one parent, so the cached root is removed from its previous
            // container before being attached again. Otherwise the reattach throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

}
