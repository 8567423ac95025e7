package com.obreno.apps.pregnancy.view.mybaby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreno.apps.pregnancy.ContextApplication;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.DiagramLabel;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * One week page: the baby image, one data-point button per label, and a single text bubble that
 * shows the chosen label's text.
 */
public class BabyWeekFragment extends BaseFragment {
	int week;
	private TextView bubbleView;
	private View rootView;
	private List<DiagramLabel> bubbles;
	private float bubbleHeight;
	private ImageView babyImage;
	private List<Button> bubbleButtons = new ArrayList<>();
	private List<View> extraViews = new ArrayList<>();
	private boolean pendingMove;
	private boolean pendingShow;
	/**
	 * Computed once when the class loads, from the application context, and never updated
	 * afterwards.
	 */
	private static float screenWidth;
	private static float screenHeight;

	static {
		Context context = ContextApplication.getAppContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				new int[]{android.R.attr.actionBarSize});
		int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
		// The usable height excludes the action bar and status bar, e.g. 1920 - 168 - 72 = 1680.
		screenHeight -= mActionBarSize + getStatusBarHeight();

		styledAttributes.recycle();
	}


	private void bindBubbleView() {
		bubbleView = (TextView) rootView.findViewById(R.id.bubble_text_view);
		bubbleView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the bubble hides it.
						hideBubble(true);
					}
				}
		);
	}

	private void registerButtons() {
		// Buttons join extraViews, so a tap on the root fades them together with any other
		// registered views.
		this.extraViews.addAll(bubbleButtons);
	}

	private void showBubble() {
		bubbleView.setVisibility(View.VISIBLE);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bubbleView, "alpha", 0.0f, 1.0f);
		fadeIn.setDuration(500);
		fadeIn.start();
	}

	private void fadeInButtons() {
		for (Button b : bubbleButtons) {
			b.setVisibility(View.VISIBLE);
		}
		AnimatorSet set = buildButtonsFadeIn();
		set.start();
	}

	private void fadeInViews() {
		for (View view : extraViews) {
			view.setVisibility(View.VISIBLE);
		}

		AnimatorSet set = new AnimatorSet();

		Collection<Animator> animatorList = new ArrayList<>();
		for (View button : extraViews) {
			Animator anim = ObjectAnimator.ofFloat(button, "alpha", 0.0f, 1.0f);
			animatorList.add(anim);
		}

		MyBabyFragment parent = (MyBabyFragment) getParentFragment();
		if (parent != null) {
			animatorList.addAll(parent.createFadeInAnimators());
		}
		set.setDuration(500);
		set.playTogether(animatorList);
		set.start();
	}


	static BabyWeekFragment newInstance(int week) {
		BabyWeekFragment fragment = new BabyWeekFragment();
		Bundle args = new Bundle();
		args.putInt("week", week);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * With animate the bubble fades over 500 ms and becomes INVISIBLE at the end; without animate
	 * it hides at once.
	 */
	private void hideBubble(boolean animate) {
		if (animate) {
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(bubbleView, "alpha", 1.0f, 0.0f);
			fadeOut.setDuration(500);
			fadeOut.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					bubbleView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			fadeOut.start();
		} else {
			bubbleView.setVisibility(View.INVISIBLE);
		}

	}


	private void createButtons() {
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout);

		Activity activity = getHostActivity();
		final Drawable drawable = activity.getResources().getDrawable(R.drawable.button_data_point);
		for (DiagramLabel bubble : bubbles) {
			final Button button = new Button(activity);
			bubbleButtons.add(button);
			try {
				button.setTag(bubble);
			} catch (Exception ex) {
				throw new RuntimeException("Failed to set tag for bubble: " + bubble.getText() + " in locale: " + Locale.getDefault().getDisplayName());
			}
			// Only the first label, compared by reference, gets the size-bubble artwork, and only
			// in weeks 5 to 40.
			if (bubble == bubbles.get(0) && week > 4 && week <= 40) {
				button.setBackgroundResource(R.drawable.mybaby_3d_bubble_size);
			} else {
				button.setBackgroundResource(R.drawable.button_data_point);
			}
			button.setVisibility(View.INVISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the button whose text is showing closes the bubble. If the bubble is
					// hidden and already holds this text, it just reappears. Otherwise new text is
					// set with pendingShow or pendingMove, and moveBubbleTo acts on the flag from
					// the layout listener.
					if (BabyWeekFragment.this.isTopButtonOpen(button)) {
						hideBubble(true);
					} else if (bubbleView.getVisibility() == View.INVISIBLE) {
						boolean sameBubble = matchesBubbleText(button);

						if (sameBubble) {
							showBubble();
						} else {
							pendingShow = true;
							showBubbleText(button);
						}
					} else {
						pendingMove = true;
						showBubbleText(button);
					}
				}
			});


			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// Label positions use a grid 320 units wide. The scale is truncated to int: 1080 / 320
			// gives 3, not 3.375.
			int px = (int) (screenWidth / 320);
			int py = (int) (screenHeight / 367);
			lp.setMargins(bubble.getPositionX() * px, bubble.getPositionY() * py, 0, 0);
			layout.addView(button, lp);
		}
	}

	private AnimatorSet buildFadeInAnimation() {
		AnimatorSet set = new AnimatorSet();

		Collection<Animator> animatorList = new ArrayList<>();
		for (Button button : bubbleButtons) {
			Animator anim = ObjectAnimator.ofFloat(button, "alpha", 0.0f, 1.0f);
			animatorList.add(anim);
		}

		// With no parent it returns an empty set, so starting it animates nothing.
		MyBabyFragment parent = (MyBabyFragment) getParentFragment();
		if (parent != null) {
			animatorList.addAll(parent.createFadeInAnimators());
		} else {
			return set;
		}

		set.setDuration(500);
		set.playTogether(animatorList);

		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Re-runs bindBubbleView once the fade ends, but only if the bubble view was
				// already bound.
				if (bubbleView != null) {
					bindBubbleView();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		return set;
	}

	private AnimatorSet buildFadeOutAnimation() {
		AnimatorSet set = new AnimatorSet();

		Collection<Animator> animatorList = new ArrayList<>();
		for (Button button : bubbleButtons) {
			Animator anim = ObjectAnimator.ofFloat(button, "alpha", 1.0f, 0.0f);
			animatorList.add(anim);
		}

		// The bubble fades only if it is showing. The end listener still hides it and every
		// button.
		if (bubbleView.getVisibility() == View.VISIBLE) {
			animatorList.add(ObjectAnimator.ofFloat(bubbleView, "alpha", 1.0f, 0.0f));
		}

		set.setDuration(500);
		set.playTogether(animatorList);

		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				for (Button button : bubbleButtons) {
					button.setVisibility(View.INVISIBLE);
				}
				bubbleView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		return set;
	}

	private AnimatorSet buildButtonsFadeIn() {
		AnimatorSet set = new AnimatorSet();

		Collection<Animator> animatorList = new ArrayList<>();
		for (Button button : bubbleButtons) {
			Animator anim = ObjectAnimator.ofFloat(button, "alpha", 0.0f, 1.0f);
			animatorList.add(anim);
		}

		set.setDuration(500);
		set.playTogether(animatorList);

		return set;
	}

	private void onRootTapped() {
		// An open bubble is closed first. Otherwise the first button's visibility decides whether
		// the views toggle out or in. With no buttons, nothing happens.
		if (bubbleView.getVisibility() == View.VISIBLE) {
			hideBubble(true);
		} else if (bubbleButtons.size() > 0) {
			if (bubbleButtons.get(0).getVisibility() == View.VISIBLE) {
				fadeOutViews();
			} else {
				fadeInViews();
			}
		}
	}

	private Button findMatchingButton() {
		for (Button button : bubbleButtons) {
			if (matchesBubbleText(button)) {
				return button;
			}
		}
		return null;
	}

	public static int getStatusBarHeight() {
		Context context = ContextApplication.getAppContext();

		int result = 0;
		// Reads the platform "status_bar_height" dimen and returns 0 when it is absent.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void fadeOutViews() {
		AnimatorSet set = new AnimatorSet();

		Collection<Animator> animatorList = new ArrayList<>();
		for (View button : extraViews) {
			Animator anim = ObjectAnimator.ofFloat(button, "alpha", 1.0f, 0.0f);
			animatorList.add(anim);
		}

		MyBabyFragment parent = (MyBabyFragment) getParentFragment();
		if (parent != null) {
			Collection<ObjectAnimator> parentAnims = parent.createFadeOutAnimators();
			// A null list leaves the views as they are; the set is never started.
			if (parentAnims == null) {
				return;
			}
			animatorList.addAll(parentAnims);
			set.setDuration(500);
			set.playTogether(animatorList);
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					for (View view : extraViews) {
						view.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		}

		set.start();
	}

	private void setupBubbleText() {
		String text = PregnancyCalendar.formatTemplate(bubbles.get(0).getText(), babyGender);
		bubbleView.setText(text);

		// The listener is never removed, so it runs on every layout pass. Each pass records the
		// bubble height and places the bubble at the button whose label it shows, which is where
		// pendingMove and pendingShow are consumed.
		bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						bubbleHeight = bubbleView.getHeight();

						Button button = findMatchingButton();
						if (button != null) {
							BabyWeekFragment.this.moveBubbleTo(button);
						}
					}
				});
	}


	@Override
	public void onPause() {
		super.onPause();
		// Releases the image so the view no longer holds the bitmap.
		babyImage.setImageDrawable(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets to the first label's text with the bubble hidden.
		hideBubble(false);
		if (bubbleButtons.size() > 0) {
			Button button = bubbleButtons.get(0);
			moveBubbleTo(button);
			showBubbleText(button);
		}

		String weekLabel = PregnancyCalendar.getInstance().getWeekLabel(week, babyGender);
		try {
			babyImage = (ImageView) rootView.findViewById(R.id.baby_image_view);
			Bitmap bitmap = BabyWeekFragment.this.loadScaledBitmap(weekLabel, babyImage);
			babyImage.setImageBitmap(bitmap);
		} catch (OutOfMemoryError err) {
			babyImage.setImageDrawable(null);
			babyImage.setImageBitmap(null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Unboxes the static selectedWeek, so it must be non-null here. Only the selected week's
		// page fades its buttons in.
		if (week == MyBabyFragment.selectedWeek) {
			fadeInButtons();
		}
	}

	void showButtons () {
		for (Button button : bubbleButtons) {
			button.setVisibility(View.VISIBLE);
		}
		AnimatorSet set = buildFadeInAnimation();
		set.start();
	}

	void hideButtons() {
		AnimatorSet set = buildFadeOutAnimation();
		set.start();
	}

	private void showBubbleText(Button button) {
		DiagramLabel bubble = (DiagramLabel) button.getTag();
		bubbleView.setText("");
		bubbleView.setText(PregnancyCalendar.formatTemplate(bubble.getText(), babyGender));
	}

	private boolean isTopButtonOpen(Button button) {
		return button == findMatchingButton() &&
				bubbleView.getVisibility() == View.VISIBLE;
	}

	private boolean matchesBubbleText(Button button) {
		String formattedText = PregnancyCalendar.formatTemplate(((DiagramLabel) button.getTag()).getText(), babyGender);
		CharSequence visibleBubbleText = bubbleView.getText();
		return formattedText.contentEquals(visibleBubbleText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean hasArgs = getArguments() != null;
		// Without arguments the page shows week 1. A week with no labels throws rather than
		// rendering an empty page.
		week = hasArgs ? getArguments().getInt("week") : 1;

		Resources resources = getResources();
		InputStream inputStream = resources.openRawResource(R.raw.bubbles);

		DiagramLabel.loadLabels(inputStream);

		bubbles = DiagramLabel.getLabels(week);
		if (bubbles == null) {
			throw new IllegalStateException("Failed to get bubbles for week " + week + " locale: " + Locale.getDefault().getDisplayName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mybaby_page,
				container, false);

		// Order matters. setupBubbleText needs bubbleView bound, and its layout listener searches
		// bubbleButtons. registerButtons copies the list only after createButtons has filled it.
		// A view made again drops the buttons of the old one first.
		bubbleButtons.clear();
		extraViews.clear();
		createButtons();
		bindBubbleView();
		setupBubbleText();
		registerButtons();

		// Keeps the bubble drawn above the buttons, which were added to the layout after it.
		bubbleView.bringToFront();
		rootView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BabyWeekFragment.this.onRootTapped();

					}
				}
		);

		return rootView;
	}

	/**
	 * Each flag is cleared when used. pendingMove slides the bubble over 750 ms; otherwise it
	 * jumps and appears if pendingShow is set.
	 */
	private void moveBubbleTo(Button button) {
		Point bubblePos = computeBubblePosition(button);

		if (pendingMove) {
			pendingMove = false;

			ObjectAnimator xMove = ObjectAnimator.ofFloat(bubbleView, "x", bubblePos.x);
			ObjectAnimator yMove = ObjectAnimator.ofFloat(bubbleView, "y", bubblePos.y);

			AnimatorSet set = new AnimatorSet();
			set.setDuration(750);
			set.playTogether(xMove, yMove);
			set.start();
		} else {
			bubbleView.setX(bubblePos.x);
			bubbleView.setY(bubblePos.y);

			if (pendingShow) {
				pendingShow = false;
				showBubble();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			fadeInButtons();
		}
	}

	/**
	 * Centers the bubble on the button, keeping it 10 px from the edges. Example: a button at x 20
	 * and 40 wide with a bubble 200 wide gives -60, clamped to 10. bubbleHeight is 0 until the
	 * first layout pass records it.
	 */
	Point computeBubblePosition (Button dataPoint) {
		float btnX = dataPoint.getX();
		float btnY = dataPoint.getY();
		float btnWidth = dataPoint.getWidth();
		float btnHeight = dataPoint.getHeight();

		float bubbleWidth = bubbleView.getWidth();
		float bubbleHeight = this.bubbleHeight;

		float minMargin = 10;

		float x = btnX + btnWidth / 2.0f - bubbleWidth / 2.0f;
		if (x < 0) {
			x = minMargin;
		} else if (x + bubbleWidth + minMargin > screenWidth) {
			x = screenWidth - bubbleWidth - minMargin;
		}

		// Place the bubble below the button in the upper half of the screen, above it otherwise
		float y;
		float spaceAbove = btnHeight / 2.0f + btnY;
		if (spaceAbove < screenHeight / 2.0f) {
			y = btnY + btnHeight + minMargin;
		} else {
			y = btnY - bubbleHeight - minMargin;
		}

		return new Point((int) x, (int) y);
	}
}
