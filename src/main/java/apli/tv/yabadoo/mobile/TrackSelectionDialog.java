/*
 * Builds and shows an ExoPlayer track picker for one renderer index, then applies the chosen track
 * to a MappingTrackSelector as a selection override. The titles treat index 0 as quality, 2 as
 * captions and anything else as audio. The constructor stores the selector and factory. show reads
 * that renderer's track groups and current override, then builds radio buttons whose checked state
 * mirrors that override. onClick applies the choice, records it in per-kind static fields that
 * remain after the dialog closes, sets flags on the player screens and dismisses the dialog. All
 * working state is static, so the most recently constructed and shown dialog determines it.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import apli.tv.yabadoo.R;

import java.util.Locale;

final class TrackSelectionDialog implements View.OnClickListener,SimpleExoPlayer.VideoListener {

  /**
   * The override in force for the shown renderer, read when the dialog opens and replaced on a
   * click; it decides which button is checked.
   */
  public static MappingTrackSelector.SelectionOverride currentOverride;
  /**
   * Last choice per kind, written in onClick; a None or Auto click sets the kind's override and
   * groups to null and its track index to -1.
   */
  public static MappingTrackSelector.SelectionOverride captionOverride;
  public static MappingTrackSelector.SelectionOverride qualityOverride;
  public static MappingTrackSelector.SelectionOverride audioOverride;
  public static int captionRenderer;
  public static int qualityRenderer;
  public static int audioRenderer;

  public static int captionGroupIndex;
  public static int qualityGroupIndex;
  public static int audioGroupIndex;

  public static int captionTrackIndex;
  public static int qualityTrackIndex;
  public static int audioTrackIndex;

  public static TrackGroupArray captionTrackGroups;
  public static TrackGroupArray qualityTrackGroups;
  public static TrackGroupArray audioTrackGroups;

  public static int selectedGroupIndex;
  public static int selectedTrackIndex;

  /**
   * Every override built in onClick uses this factory, so the chosen track plays as a single fixed
   * track rather than adaptively.
   */
  public static final TrackSelection.Factory fixedTrackSelectionFactory = new FixedTrackSelection.Factory();

  /**
   * One flag per track group of the shown renderer, filled in show.
   */
  public static boolean[] adaptiveTracks;



  /**
   * Assigned by the constructor; a newer instance replaces these for every instance.
   */
  public static MappingTrackSelector trackSelector;
  public static int rendererType;
  public static TrackSelection.Factory trackSelectionFactory;

  public static TrackGroupArray currentTrackGroups;
  public static MappingTrackSelector.MappedTrackInfo mappedTrackInfo;

  public boolean rendererDisabled;

  public RadioButton autoButton;
  public static RadioButton noneButton;
  public RadioButton[][] trackButtons;
  /**
   * Only one dialog is tracked; the dismiss listener clears it together with noneButton.
   */
  public static AlertDialog dialog;

    String captionText;
    String qualityText;
    String audioText;



    public TrackSelectionDialog(MappingTrackSelector inputMappingTrackSelector,
                                TrackSelection.Factory Factory) {

      trackSelector = inputMappingTrackSelector;
        trackSelectionFactory = Factory;

    }

    /**
     * Stores the mapped info and renderer index, reads the track groups, the disabled state and
     * the current override, and only then builds the view, because createDialogView and
     * refreshCheckedStates read those fields.
     */
    public void show(
      Activity activity,
      CharSequence title,
      MappingTrackSelector.MappedTrackInfo inputMappedTrackInfo,
      int renderType) {

      // Retrieve the list of formats available for the desired type.

        TrackSelectionDialog.mappedTrackInfo = inputMappedTrackInfo;
      TrackSelectionDialog.rendererType = renderType;

      // Extract option items
      currentTrackGroups = inputMappedTrackInfo.getTrackGroups(renderType);
      adaptiveTracks = new boolean[currentTrackGroups.length];

      // True only when a factory exists, the renderer can switch adaptively within the group, and
      // the group has more than one track; a one-track group is always false.
      for (int i = 0; i < currentTrackGroups.length; i++) {
        adaptiveTracks[i] =
          trackSelectionFactory != null
            && inputMappedTrackInfo.getAdaptiveSupport(renderType, i, false)
            != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
            && currentTrackGroups.get(i).length > 1;
      }

    // Construct the dialog.

          rendererDisabled = trackSelector.getRendererDisabled(rendererType);
          // Reading the existing override before building the view lets the buttons open with the
          // active choice already checked.
          currentOverride =
              trackSelector.getSelectionOverride(rendererType, currentTrackGroups);


      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // Inflating with the builder's context gives the views the dialog's theme.
      builder.setView(createDialogView(builder.getContext()));
      dialog = builder.create();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dismissed) {
          // The identity check keeps an older dialog closing late from wiping the reference to a
          // newer one.
          if (dialog == dismissed) {
            dialog = null;
            noneButton = null;
          }
        }
      });
      dialog.show();
    }

    @SuppressLint("InflateParams")
  private View createDialogView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, null);
    ViewGroup root = dialogView.findViewById(R.id.root);

      TextView title = root.findViewById(R.id.title);
        // The title comes from the renderer index, with anything other than 0 or 2 labelled as
        // audio.
        if(rendererType==2){
            title.setText(R.string.choose_captions);
        }else if(rendererType==0){
            title.setText(R.string.quality);
        }else{
            title.setText(R.string.audio);
        }


      // Looks up the theme's selectable background; the 0 default means no background if the
      // attribute is absent, and recycle() releases the TypedArray.
      TypedArray attributeArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
      int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
      attributeArray.recycle();


      // Both buttons are created and added, then one is removed below: captions keep None, every
      // other renderer keeps Auto.
      noneButton =
              (RadioButton) inflater.inflate(R.layout.default_item_selection, root, false);
      noneButton.setBackgroundResource(selectableItemBackgroundResourceId);
      noneButton.setText(R.string.none);
      noneButton.setFocusable(true);
      noneButton.setOnClickListener(this);
      root.addView(noneButton);


      autoButton =
        (RadioButton) inflater.inflate(R.layout.default_item_selection, root, false);
    autoButton.setBackgroundResource(selectableItemBackgroundResourceId);
    autoButton.setText(R.string.auto);
    autoButton.setFocusable(true);
    autoButton.setOnClickListener(this);
    root.addView(autoButton);


      if(rendererType == 2) {

          root.removeView(autoButton);
          noneButton.setVisibility(View.VISIBLE);
          autoButton.setVisibility(View.GONE);
      }else if(rendererType == 0) {
          root.removeView(noneButton);
          noneButton.setVisibility(View.GONE);
          autoButton.setVisibility(View.VISIBLE);
      }else{
          root.removeView(noneButton);
          noneButton.setVisibility(View.GONE);
          autoButton.setVisibility(View.VISIBLE);
      }


      int trackRendererCount = currentTrackGroups.length;

      // One row of buttons per track group, indexed the same way as the selector's group and track
      // indices.
      trackButtons = new RadioButton[trackRendererCount][];
      for (int groupIndex = 0; groupIndex < currentTrackGroups.length; groupIndex++) {
          TrackGroup group = currentTrackGroups.get(groupIndex);
          boolean groupIsAdaptive = adaptiveTracks[groupIndex];
          trackButtons[groupIndex] = new RadioButton[group.length];
          for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
              RadioButton trackButton =
                      (RadioButton) inflater.inflate(R.layout.default_item_selection, root, false);
              trackButton.setBackgroundResource(selectableItemBackgroundResourceId);
              // Three-letter language codes get localized names, with "fra" and "fre" both meaning
              // French. Such a code appears only for a format that is neither video nor audio and
              // has no bitrate; for example, a text track with language "fre" shows as French.
              if(describeTrack(group.getFormat(trackIndex)).equals("ara")){
                  trackButton.setText(R.string.arabic);
              }else if(describeTrack(group.getFormat(trackIndex)).equals("eng")){
                  trackButton.setText(R.string.english);
              }else if(describeTrack(group.getFormat(trackIndex)).equals("fra") || describeTrack(group.getFormat(trackIndex)).equals("fre")){
                  trackButton.setText(R.string.french);
              }else if(describeTrack(group.getFormat(trackIndex)).equals("por")){
                  trackButton.setText(R.string.portuguese);
              }else {
                  trackButton.setText(describeTrack(group.getFormat(trackIndex)));
              }
              int trackRendererType = mappedTrackInfo.getTrackFormatSupport(rendererType, groupIndex, trackIndex);
              // FORMAT_HANDLED: the format is fully handled by the renderer
              if (trackRendererType == RendererCapabilities.FORMAT_HANDLED) {
                  trackButton.setFocusable(true);
                  trackButton.setTag(Pair.create(groupIndex, trackIndex));
                  trackButton.setOnClickListener(this);
              } else {
                  trackButton.setFocusable(false);
                  trackButton.setEnabled(false);
              }
              // Stored even when not added to the layout, so refreshCheckedStates can index every
              // track; tracks described as "unknown" are simply not shown.
              trackButtons[groupIndex][trackIndex] = trackButton;
              if(!describeTrack(group.getFormat(trackIndex)).equals("unknown")){
                  root.addView(trackButton);
              }
          }
      }
    refreshCheckedStates();
    return dialogView;
  }

  /**
   * None (for captions) or Auto is checked when the renderer is enabled and has no override. A
   * track button is checked when the override's group equals its row and contains its index; an
   * override of group 1, track 2 checks only trackButtons[1][2].
   */
  private void refreshCheckedStates() {


          if(rendererType == 2){
              noneButton.setChecked(!rendererDisabled && currentOverride == null);
          }else{
              autoButton.setChecked(!rendererDisabled && currentOverride == null);
          }

          for (int i = 0; i < trackButtons.length; i++) {
              for (int j = 0; j < trackButtons[i].length; j++) {
                  trackButtons[i][j]
                          .setChecked(currentOverride != null && currentOverride.groupIndex == i && currentOverride.containsTrack(j));
              }
      }
  }

    /**
     * Picks the description by sample MIME type: resolution for video, channels and rate for
     * audio, language otherwise, each joined with the bitrate. A 1280x720 video at 2500000 bps
     * gives "1280x720, 2.50 Mbps", and a result with no parts becomes "unknown".
     */
    public static String describeTrack(Format format) {
    String trackName =
      MimeTypes.isVideo(format.sampleMimeType) ? joinNonEmpty(describeResolution(format),describeBitrate(format))
        : MimeTypes.isAudio(format.sampleMimeType)
          ? joinNonEmpty(describeAudio(format),describeBitrate(format))
          : joinNonEmpty(describeLanguage(format),describeBitrate(format));
    return trackName.length() == 0 ? "unknown" : trackName;
  }

  @org.jetbrains.annotations.Contract(pure = true)
  private static String describeLanguage(Format format) {
    // "und" is treated the same as no language.
    return TextUtils.isEmpty(format.language) || "und".equals(format.language)
      ? ""
      : format.language;
  }

  @org.jetbrains.annotations.Contract(pure = true)
  private static String describeResolution(Format format) {
    return format.width != Format.NO_VALUE && format.height != Format.NO_VALUE
      ? (format.width + "x" + format.height)
      : "";
  }

  @org.jetbrains.annotations.Contract(pure = true)
  private static String describeAudio(Format format) {
    return format.channelCount == Format.NO_VALUE || format.sampleRate == Format.NO_VALUE
      ? ""
      : (format.channelCount + "ch, " + format.sampleRate + "Hz");
  }

  @org.jetbrains.annotations.Contract(pure = true)
  public static String describeBitrate(Format format) {
    // Bits per second divided by one million to two decimals, with Locale.US so the separator is a
    // dot on every device; 800000 gives "0.80 Mbps".
    return format.bitrate == Format.NO_VALUE ? "" : String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f);
  }

  @org.jetbrains.annotations.Contract(pure = true)
  @SuppressWarnings("unused")
  private static String describeMimeType(Format format) {
    return format.sampleMimeType == null ? "" : format.sampleMimeType;
  }

  @org.jetbrains.annotations.Contract(pure = true)
  @SuppressWarnings("unused")
  private static String describeId(Format format) {
    return format.id == null ? "" : ("id:" + format.id);
  }

  /**
   * Adds the ", " separator only when both parts are non-empty; ("", "2.50 Mbps") returns "2.50
   * Mbps".
   */
  @org.jetbrains.annotations.Contract(pure = true)
  private static String joinNonEmpty(String part1, String part2) {
    if (part1.length() == 0) {
      return part2;
    } else if (part2.length() == 0) {
      return part1;
    } else {
      return part1 + ", " + part2;
    }
  }



  @Override
   public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

   }
   

   @Override
   public void onRenderedFirstFrame() {
   
   }

  /**
   * Clears three flags on the player screens, then handles the click by checking which button it
   * came from: None, Auto or a track.
   */
  @Override
    public void onClick(View view) {
        VideoPlayerEXOWatchNow.channelChanged = false;
        VideoPlayerEXOActivity.isCasting = false;
        VideoPlayerEXOWatchSeries.isStreamFlagU = false;
        // None keeps the renderer enabled and sets a null override for these groups, then resets
        // the caption record.
        if (view == noneButton) {
            rendererDisabled = false;
            currentOverride = null;
            trackSelector.setRendererDisabled(rendererType, false);
            trackSelector.setSelectionOverride(rendererType,currentTrackGroups,currentOverride);
            captionOverride = null;
            captionRenderer = rendererType;
            captionGroupIndex = 0;
            captionTrackIndex = -1;
            captionTrackGroups = null;
        }else if(view == autoButton){
            rendererDisabled = false;
            currentOverride = null;
            trackSelector.setRendererDisabled(rendererType, false);
            trackSelector.clearSelectionOverride(rendererType,currentTrackGroups);
            qualityOverride = null;
            qualityRenderer = rendererType;
            qualityGroupIndex = 0;
            qualityTrackIndex = -1;
            qualityTrackGroups = null;
        }else {
            rendererDisabled = false;
            // The tag is the (group, track) pair set in createDialogView, present only on buttons
            // for handled formats.
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
            selectedGroupIndex = tag.first;
            selectedTrackIndex = tag.second;


            // For each kind, the choice is recorded, wrapped in a fixed override holding that one
            // track, and applied to the selector. Quality and captions also set stream flags on
            // VideoPlayerEXOWatchSeries, while audio sets none.
            if (rendererType == 0) {
                qualityRenderer = rendererType;
                qualityGroupIndex = selectedGroupIndex;
                qualityTrackIndex = selectedTrackIndex;
                qualityTrackGroups = currentTrackGroups;
                qualityOverride = new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, qualityGroupIndex,
                        selectedTrackIndex);
                currentOverride = qualityOverride;

                trackSelector.setSelectionOverride(qualityRenderer, qualityTrackGroups, qualityOverride);
                VideoPlayerEXOWatchSeries.isStreamFlagR = true;
                VideoPlayerEXOWatchSeries.isStreamFlagS = false;
            } else if (rendererType == 1) {
                audioRenderer = rendererType;
                audioGroupIndex = selectedGroupIndex;
                audioTrackIndex = selectedTrackIndex;
                audioTrackGroups = currentTrackGroups;
                audioOverride = new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, audioGroupIndex,
                        selectedTrackIndex);
                currentOverride = audioOverride;

                trackSelector.setSelectionOverride(audioRenderer, audioTrackGroups, audioOverride);

            } else if (rendererType == 2) {
                captionRenderer = rendererType;
                captionGroupIndex = selectedGroupIndex;
                captionTrackIndex = selectedTrackIndex;
                captionTrackGroups = currentTrackGroups;
                captionOverride = new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, captionGroupIndex,
                        selectedTrackIndex);
                currentOverride = captionOverride;

                trackSelector.setSelectionOverride(captionRenderer, captionTrackGroups, captionOverride);
                VideoPlayerEXOWatchSeries.isStreamFlagQ = true;
                VideoPlayerEXOWatchSeries.isStreamFlagT = false;
            }
        }

        // Any click closes the dialog, and dismissing it runs the listener that clears dialog and
        // noneButton.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
