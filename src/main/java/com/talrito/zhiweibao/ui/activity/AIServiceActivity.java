/*
 * Shows a server-fetched list of question and answer pairs, where tapping a row animates its
 * height open or shut while its arrow icon rotates. initData builds the adapter and starts the
 * fetch. setListener dereferences that adapter, so it must run after initData. Each tap picks a
 * target height from the answer length and a direction from the arrow's current rotation, then
 * starts a height animator and a rotation animator, both 300 ms. The shared isRunAnimation flag
 * makes later taps return early until the rotation animator reaches 180 or 360.
 */
package com.talrito.zhiweibao.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talrito.zhiweibao.R;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.base.BaseActivity;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.http.Http;
import com.talrito.zhiweibao.model.AIService;
import com.talrito.zhiweibao.utils.StatusBarUtil;
import com.talrito.zhiweibao.utils.Utils;

import java.util.List;

/**
 * 智能客服 界面
 */
public class AIServiceActivity extends BaseActivity {

    private RecyclerView list;
    private RelativeLayout layout_root;
    private TextView name_id;

    @Override
    protected int getLayout() {
        setBarColor(Color.TRANSPARENT, true);

        StatusBarUtil.setStatusBarMode(this, true, R.color.black);

        return R.layout.activity__ai_service;
    }

    @Override
    protected void initView() {
        list = findViewById(R.id.list);
        layout_root = findViewById(R.id.layout_root);
        name_id = findViewById(R.id.name_id);
    }

    private Adapter adapter;

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        // The adapter starts with null data, so the list stays empty until the fetch succeeds.
        adapter = new Adapter(R.layout.item__service_list_open, null);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        list.setFocusable(false);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);

        name_id.setText(AppConfig.APP_NAME + "客服为您服务");

        // Rows are taken to start at 55 dp; every expand starts from this height and every
        // collapse ends on it.
        collapsedHeight = Utils.dp2px(55);

        // layout_root is only made visible once data arrives; the over() and no-argument success()
        // callbacks do nothing.
        Http.getInstance().getQA(new HttpResult<List<AIService>>() {
            @Override
            public void success(List<AIService> data) {
                layout_root.setVisibility(View.VISIBLE);
                adapter.setNewData(data);
            }

            @Override
            public void over() {

            }

            @Override
            public void success() {

            }
        });

    }

    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });

        // The lambda's adapter parameter shadows the field of the same name.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (isRunAnimation) {
                return;
            }

            isRunAnimation = true;

            List<AIService> data = adapter.getData();

            ImageView arrow = view.findViewById(R.id.goto_img);
            // expanded height grows with the answer length
            if (data.get(position).getA().length() > 110) {
                expandedHeight = collapsedHeight + Utils.dp2px(170);
            } else {

                if (data.get(position).getA().length() > 90) {
                    expandedHeight = collapsedHeight + Utils.dp2px(150);
                } else {
                    if (data.get(position).getA().length() > 70) {
                        expandedHeight = collapsedHeight + Utils.dp2px(120);
                    } else {
                        if (data.get(position).getA().length() > 50) {
                            expandedHeight = collapsedHeight + Utils.dp2px(100);
                        } else {
                            expandedHeight = collapsedHeight + Utils.dp2px(100);
                        }

                    }

                }

            }


            // Rotation 0 or 360 means the row is collapsed, so it opens and the arrow turns 0 to
            // 180. At 180 it closes. Any other angle returns without starting anything.
            if (arrow.getRotation() == 0 || arrow.getRotation() == 360) {
                heightAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
                rotationAnimator = ValueAnimator.ofInt(0, 180);
            } else {
                if (arrow.getRotation() == 180) {
                    heightAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
                    // Starting at 181 rather than 180 keeps the first frame's value from matching
                    // the 180 end check in the rotation listener, which would stop the collapse at
                    // once.
                    rotationAnimator = ValueAnimator.ofInt(181, 360);
                } else {
                    return;
                }
            }

            heightAnimator.setDuration(300);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                RecyclerView.LayoutParams layoutParams;

                {
                    // The row's layout params are captured once; each frame writes the new height
                    // into them and reapplies them so the row is re-laid out.
                    layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                }

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.height = (int) animation.getAnimatedValue();
                    view.setLayoutParams(layoutParams);
                }


            });


            rotationAnimator.setDuration(300);
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int animatedValue = (Integer) animation.getAnimatedValue();
                    arrow.setRotation(animatedValue);

                    // The rotation end value also ends the height animation, at its end value,
                    // and releases the tap lock.
                    if (animatedValue == 360 || animatedValue == 180) {
                        rotationAnimator.cancel();
                        rotationAnimator = null;
                        heightAnimator.end();
                        rotationAnimator = null;
                        isRunAnimation = false;
                    }

                }
            });

            // Both animators run for the same 300 ms, but the height animator is forced to its end
            // by the rotation listener rather than finishing on its own.
            rotationAnimator.start();
            heightAnimator.start();

        });
    }

    /**
     * Set on the main thread by a tap and cleared only in the rotation listener, so it spans the
     * whole animation.
     */
    boolean isRunAnimation = false;

    /**
     * Both animators are replaced on every accepted tap.
     */
    ValueAnimator heightAnimator;
    ValueAnimator rotationAnimator;
    private int collapsedHeight;
    /**
     * Recomputed from the tapped row's answer length on each tap and used for both opening and
     * closing.
     */
    private int expandedHeight;

    /**
     * Binds each AIService to one row, with the question in the title and the answer in the
     * content view.
     */
    private static class Adapter extends BaseQuickAdapter<AIService, BaseViewHolder> {

        public Adapter(int layoutResId, @Nullable List<AIService> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AIService item) {
            TextView title = helper.getView(R.id.title);
            TextView content = helper.getView(R.id.content);

            item.setA(item.getA());

            title.setText(item.getQ());
            content.setText(item.getA());
        }


    }
}
