/*
 * Binds the activity_camera_preview layout's child views to typed final fields, so callers reach
 * each view without repeated id lookups. inflate builds the view tree from the layout resource and
 * passes its root to bind. bind looks up every required child by id in a fixed order and builds
 * the binding only if all of them are found. If any lookup returns null, bind throws a
 * NullPointerException that names the first missing id's resource. The root is cast to
 * ConstraintLayout, so the layout's top element must be of that type.
 */
package com.ez.kotlin.cameraX.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ez.kotlin.cameraX.FocusImageView;
import com.ez.kotlin.cameraX.R;

/**
 * Holds one final reference per required child view, plus the root; instances come only from bind,
 * because the constructor is private.
 */
public final class ActivityCameraPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView addressIv;

  @NonNull
  public final TextView addressTv;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final PreviewView cameraPv;

  @NonNull
  public final ImageButton cancelIb;

  @NonNull
  public final ImageButton changeIb;

  @NonNull
  public final Button confirmIb;

  @NonNull
  public final ImageButton flashIb;

  /**
   * Declared as the project's own FocusImageView, so the element with id focus_view must be that
   * class or a subclass, or the generic lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final FocusImageView focusView;

  @NonNull
  public final ImageView galleryIv;

  @NonNull
  public final AppCompatImageView lgtdLttdIv;

  @NonNull
  public final TextView lgtdLttdTv;

  @NonNull
  public final ProgressBar loadingPb;

  @NonNull
  public final Button localBt;

  /**
   * A nested ConstraintLayout inside the tree, separate from the root held in rootView.
   */
  @NonNull
  public final ConstraintLayout maskCl;

  @NonNull
  public final ImageView resultIv;

  @NonNull
  public final ImageButton takeIb;

  @NonNull
  public final AppCompatImageView timeIv;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final AppCompatImageView titleLeftIv;

  @NonNull
  public final AppCompatImageView titleRightIv;

  @NonNull
  public final RelativeLayout titleRl;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView topTitleTv;

  @NonNull
  public final AppCompatImageView weatherIv;

  @NonNull
  public final TextView weatherTv;

  /**
   * Receives views that bind has already checked for null, so every field is non-null once
   * construction finishes; no further validation happens here.
   */
  private ActivityCameraPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView addressIv, @NonNull TextView addressTv, @NonNull ImageView backIv,
      @NonNull PreviewView cameraPv, @NonNull ImageButton cancelIb, @NonNull ImageButton changeIb,
      @NonNull Button confirmIb, @NonNull ImageButton flashIb, @NonNull FocusImageView focusView,
      @NonNull ImageView galleryIv, @NonNull AppCompatImageView lgtdLttdIv,
      @NonNull TextView lgtdLttdTv, @NonNull ProgressBar loadingPb, @NonNull Button localBt,
      @NonNull ConstraintLayout maskCl, @NonNull ImageView resultIv, @NonNull ImageButton takeIb,
      @NonNull AppCompatImageView timeIv, @NonNull TextView timeTv,
      @NonNull AppCompatImageView titleLeftIv, @NonNull AppCompatImageView titleRightIv,
      @NonNull RelativeLayout titleRl, @NonNull TextView titleTv, @NonNull TextView topTitleTv,
      @NonNull AppCompatImageView weatherIv, @NonNull TextView weatherTv) {
    this.rootView = rootView;
    this.addressIv = addressIv;
    this.addressTv = addressTv;
    this.backIv = backIv;
    this.cameraPv = cameraPv;
    this.cancelIb = cancelIb;
    this.changeIb = changeIb;
    this.confirmIb = confirmIb;
    this.flashIb = flashIb;
    this.focusView = focusView;
    this.galleryIv = galleryIv;
    this.lgtdLttdIv = lgtdLttdIv;
    this.lgtdLttdTv = lgtdLttdTv;
    this.loadingPb = loadingPb;
    this.localBt = localBt;
    this.maskCl = maskCl;
    this.resultIv = resultIv;
    this.takeIb = takeIb;
    this.timeIv = timeIv;
    this.timeTv = timeTv;
    this.titleLeftIv = titleLeftIv;
    this.titleRightIv = titleRightIv;
    this.titleRl = titleRl;
    this.titleTv = titleTv;
    this.topTitleTv = topTitleTv;
    this.weatherIv = weatherIv;
    this.weatherTv = weatherTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view passed to bind, so every public field refers to a descendant of this
    // root.
    return rootView;
  }

  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without parent layout params and
    // attached nowhere; the caller has to place it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, because
    // attaching through inflate would return the parent instead of the layout root; the root is
    // added manually below so that bind receives the layout root.
    View root = inflater.inflate(R.layout.activity_camera_preview, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // All view lookups and the missing-view check are delegated to bind, so both inflate overloads
    // and direct bind callers get the same validation.
    return bind(root);
  }

  @NonNull
  public static ActivityCameraPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes the id into id before searching, so when a lookup returns null, breaking
    // out of this labeled block leaves id holding that view's id for the error message below; if
    // address_iv and back_iv were both absent, the break happens at address_iv and only that name
    // is reported.
    missingId: {
      id = R.id.address_iv;
      // The lookup searches rootView's descendants for the id, and the generic return is cast to
      // the declared local type, so a view of the wrong class fails here rather than at use.
      AppCompatImageView addressIv = ViewBindings.findChildViewById(rootView, id);
      if (addressIv == null) {
        break missingId;
      }

      id = R.id.address_tv;
      TextView addressTv = ViewBindings.findChildViewById(rootView, id);
      if (addressTv == null) {
        break missingId;
      }

      id = R.id.back_iv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      // The CameraX PreviewView that shows the camera stream; it is checked like any other
      // required view.
      id = R.id.camera_pv;
      PreviewView cameraPv = ViewBindings.findChildViewById(rootView, id);
      if (cameraPv == null) {
        break missingId;
      }

      id = R.id.cancel_ib;
      ImageButton cancelIb = ViewBindings.findChildViewById(rootView, id);
      if (cancelIb == null) {
        break missingId;
      }

      id = R.id.change_ib;
      ImageButton changeIb = ViewBindings.findChildViewById(rootView, id);
      if (changeIb == null) {
        break missingId;
      }

      id = R.id.confirm_ib;
      Button confirmIb = ViewBindings.findChildViewById(rootView, id);
      if (confirmIb == null) {
        break missingId;
      }

      id = R.id.flash_ib;
      ImageButton flashIb = ViewBindings.findChildViewById(rootView, id);
      if (flashIb == null) {
        break missingId;
      }

      id = R.id.focus_view;
      // Fails with a ClassCastException instead of returning null if the view with this id exists
      // but is not a FocusImageView.
      FocusImageView focusView = ViewBindings.findChildViewById(rootView, id);
      if (focusView == null) {
        break missingId;
      }

      id = R.id.gallery_iv;
      ImageView galleryIv = ViewBindings.findChildViewById(rootView, id);
      if (galleryIv == null) {
        break missingId;
      }

      id = R.id.lgtd_lttd_iv;
      AppCompatImageView lgtdLttdIv = ViewBindings.findChildViewById(rootView, id);
      if (lgtdLttdIv == null) {
        break missingId;
      }

      id = R.id.lgtd_lttd_tv;
      TextView lgtdLttdTv = ViewBindings.findChildViewById(rootView, id);
      if (lgtdLttdTv == null) {
        break missingId;
      }

      id = R.id.loading_pb;
      ProgressBar loadingPb = ViewBindings.findChildViewById(rootView, id);
      if (loadingPb == null) {
        break missingId;
      }

      id = R.id.local_bt;
      Button localBt = ViewBindings.findChildViewById(rootView, id);
      if (localBt == null) {
        break missingId;
      }

      id = R.id.mask_cl;
      // Found by searching within rootView, so this nested layout must sit somewhere under the
      // root, not be the root itself.
      ConstraintLayout maskCl = ViewBindings.findChildViewById(rootView, id);
      if (maskCl == null) {
        break missingId;
      }

      id = R.id.result_iv;
      ImageView resultIv = ViewBindings.findChildViewById(rootView, id);
      if (resultIv == null) {
        break missingId;
      }

      id = R.id.take_ib;
      ImageButton takeIb = ViewBindings.findChildViewById(rootView, id);
      if (takeIb == null) {
        break missingId;
      }

      id = R.id.time_iv;
      AppCompatImageView timeIv = ViewBindings.findChildViewById(rootView, id);
      if (timeIv == null) {
        break missingId;
      }

      id = R.id.time_tv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.title_left_iv;
      AppCompatImageView titleLeftIv = ViewBindings.findChildViewById(rootView, id);
      if (titleLeftIv == null) {
        break missingId;
      }

      id = R.id.title_right_iv;
      AppCompatImageView titleRightIv = ViewBindings.findChildViewById(rootView, id);
      if (titleRightIv == null) {
        break missingId;
      }

      id = R.id.title_rl;
      RelativeLayout titleRl = ViewBindings.findChildViewById(rootView, id);
      if (titleRl == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.top_title_tv;
      TextView topTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (topTitleTv == null) {
        break missingId;
      }

      id = R.id.weather_iv;
      AppCompatImageView weatherIv = ViewBindings.findChildViewById(rootView, id);
      if (weatherIv == null) {
        break missingId;
      }

      id = R.id.weather_tv;
      TextView weatherTv = ViewBindings.findChildViewById(rootView, id);
      if (weatherTv == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups succeeded; the cast requires the root view itself
      // to be a ConstraintLayout, or a ClassCastException is thrown here.
      return new ActivityCameraPreviewBinding((ConstraintLayout) rootView, addressIv, addressTv,
          backIv, cameraPv, cancelIb, changeIb, confirmIb, flashIb, focusView, galleryIv,
          lgtdLttdIv, lgtdLttdTv, loadingPb, localBt, maskCl, resultIv, takeIb, timeIv, timeTv,
          titleLeftIv, titleRightIv, titleRl, titleTv, topTitleTv, weatherIv, weatherTv);
    }
    // Reached only through a break; getResourceName turns the numeric id into its package, type
    // and entry form for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException so that a layout missing a required view fails at bind time
    // instead of later, when a field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
