/*
 * Shows a five-star rating dialog and routes the user by score: confirming five stars takes the
 * store review path, and any other score goes to in-game feedback. Tapping a star fills that many
 * stars through setScore, and show resets the dialog to its unscored state each time. onCreate
 * sizes the window from the screen's real size and orientation, then initViews wires the views, so
 * the Context given must be an Activity.
 */
package app.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.common.ConstantReader;
import com.common.common.UserApp;
import com.common.common.OnlineConfig;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.PreferenceHelper;
import com.common.common.utils.ConvertUtils;
import com.common.common.utils.NetworkUtils;
import com.common.game.GameActHelper;
import com.common.game.UserGameHelper;
import RTB.ResourceHelper;

public class RateDialog extends Dialog {

    /**
     * openFeedback writes 3 under this key.
     */
    private static String allowShowRateKey = "ALLOW_SHOW_RATE_INT";
    /**
     * Holds the time in milliseconds when the user chose to be reminded later.
     */
    private static String lastShowFeedKey = "LAST_TIME_SHOW_FEED";
    private static String TAG = "RateDialog";
    ImageView star1View;
    ImageView star2View;
    ImageView star3View;
    ImageView star4View;
    ImageView star5View;

    int score = 0;
    int starEmptyRes;
    int starFullRes;

    LinearLayout scoringLayout;
    LinearLayout cancelLayout;
    TextView confirmView;
    TextView cancelView;
    TextView nextTimeView;

    Context context;

    public RateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * GooglePlayCommentType (default 2) and online CommentType (default 1) pick the path. Values 2
     * and 1 run the in-app review and afterComment. A GooglePlayCommentType of 1 runs afterComment
     * only with network. Any other mix, e.g. 2 and 0, just dismisses.
     */
    private void rateOnStore() {
        Logger.LogD(TAG, "CP打开应用市场");
        int gpCommentType = ConstantReader.getAdsContantValueInt("GooglePlayCommentType", 2);
        int onlineCommentType = ConvertUtils.toInt(OnlineConfig.getOnlineConfigParams("CommentType"), 1);
        UserApp.LogD(TAG, "GooglePlayCommentType:" + gpCommentType + ",CommentTypeOnline:" + onlineCommentType);
        if (gpCommentType == 2 && onlineCommentType == 1) {
            GameActHelper.inAppReviewStatic();
            UserGameHelper.afterComment();
        } else if (gpCommentType == 1) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                UserGameHelper.afterComment();
            }
        }
        dismiss();
    }

    private void openFeedback() {
        PreferenceHelper.getInstance().putInt(allowShowRateKey, 3);
        GameActHelper.showFeedback();
        dismiss();
    }

    public void remindLater() {
        // Only this path records a timestamp. The cancel button dismisses without writing
        // anything.
        PreferenceHelper.getInstance().putLong(lastShowFeedKey, System.currentTimeMillis());
        dismiss();
    }


    /**
     * Cases have no break and fall through: score 3 fills stars 3, 2 and 1 after resetStars has
     * emptied all five, and any value outside 1..5 leaves every star empty. Choosing a score shows
     * the cancel row and hides the next-time button. The views must exist, so this works only
     * after initViews.
     */
    public void setScore(int score) {
        this.score = score;
        resetStars();
        cancelLayout.setVisibility(View.VISIBLE);
        nextTimeView.setVisibility(View.GONE);
        switch (score) {
            case 5:
                star5View.setImageResource(starFullRes);
            case 4:
                star4View.setImageResource(starFullRes);
            case 3:
                star3View.setImageResource(starFullRes);
            case 2:
                star2View.setImageResource(starFullRes);
            case 1:
                star1View.setImageResource(starFullRes);
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResId("layout", "dialog_feedback"));
        setCanceledOnTouchOutside(false);

        //透明全屏
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Casts the constructor's context, so the dialog must be built with an Activity.
        // getRealSize includes the system bars.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(outSize);
        double height = outSize.y;
        double width = outSize.x;
        Log.e(TAG, "onCreate: height="+height );
        Log.e(TAG, "onCreate: width="+width );
        Configuration configuration = context.getResources().getConfiguration();
        Log.e(TAG, "onCreate: "+(configuration.orientation== Configuration.ORIENTATION_PORTRAIT) );
        // In portrait, the 2.0/(height/width) factor cancels the height, leaving 0.9 of the width,
        // capped at 400dp. For 1080x2340 at 3 px per dp, that gives width min(864, 900) = 864 and
        // height min(972, 1200) = 972.
        if (configuration.orientation== Configuration.ORIENTATION_PORTRAIT) {
            lp.width=Math.min((int)(0.80*outSize.x),DisplayUtils.dip2px(getContext(), 300));
            lp.height = Math.min((int)(0.45*outSize.y*(2.0/(height/width))), DisplayUtils.dip2px(getContext(), 400));
            Log.e(TAG, "onCreate: height"+lp.height );
        }else {
            // In landscape, height works out to 1.7*height²/width, capped at 400dp. For 2340x1080
            // at 3 px per dp, that gives 1.7*1080*1080/2340 ≈ 847 px high and min(1170, 900) = 900
            // px wide.
            lp.width=Math.min((int)(0.50*outSize.x),DisplayUtils.dip2px(getContext(), 300));
            lp.height=Math.min((int)(0.85*outSize.y*(2.0/(width/height))), DisplayUtils.dip2px(getContext(), 400));
        }
        // Written back so the computed size replaces the MATCH_PARENT layout set above.
        getWindow().setAttributes(lp);
        initViews();
    }

    /**
     * Views and drawables are resolved by name through ResourceHelper, so the dialog_feedback
     * layout must define each of these ids.
     */
    public void initViews() {
        starEmptyRes = ResourceHelper.getResId("drawable", "feed_star_empty");
        starFullRes = ResourceHelper.getResId("drawable", "feed_star_full");
        cancelView = findViewById(ResourceHelper.getResId("id", "feed_score_cancel"));
        confirmView = findViewById(ResourceHelper.getResId("id", "feed_score_confirm"));
        nextTimeView = findViewById(ResourceHelper.getResId("id", "feed_score_next_time"));

        star1View = findViewById(ResourceHelper.getResId("id", "feed_star_1"));
        star2View = findViewById(ResourceHelper.getResId("id", "feed_star_2"));
        star3View = findViewById(ResourceHelper.getResId("id", "feed_star_3"));
        star4View = findViewById(ResourceHelper.getResId("id", "feed_star_4"));
        star5View = findViewById(ResourceHelper.getResId("id", "feed_star_5"));

        scoringLayout = findViewById(ResourceHelper.getResId("id", "feed_ll_scoring"));
        cancelLayout = findViewById(ResourceHelper.getResId("id", "feed_ll_cancel"));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without recording anything, unlike remindLater.
                dismiss();
            }
        });

        nextTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindLater();
            }
        });

        star1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScore(1);
            }
        });
        star2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScore(2);
            }
        });
        star3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScore(3);
            }
        });
        star4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScore(4);
            }
        });
        star5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScore(5);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a full five-star score goes to the store. Any other score, including 0,
                // opens feedback.
                if (score == 5) {
                    rateOnStore();
                } else {
                    openFeedback();
                }

            }
        });

    }

    @Override
    public void show() {
        // On the first call, super.show creates the dialog, which runs onCreate and initViews, so
        // the views are set before the check below.
        super.show();
        // Resets on every show: score 0, empty stars, next-time button visible and cancel row
        // hidden.
        if (scoringLayout != null) {
            score = 0;
            scoringLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
            nextTimeView.setVisibility(View.VISIBLE);
            resetStars();
        }
    }

    /**
     * setScore calls this first, so a lower score clears stars left over from a higher one.
     */
    public void resetStars() {
        star1View.setImageResource(starEmptyRes);
        star2View.setImageResource(starEmptyRes);
        star3View.setImageResource(starEmptyRes);
        star4View.setImageResource(starEmptyRes);
        star5View.setImageResource(starEmptyRes);
    }
}
