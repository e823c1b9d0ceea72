/*
 * Shows one lesson read from the Firebase node lesson/<lessonRef>, with its title, its HTML body,
 * a date label and tappable verse references. newFrag_LessonInstance stores the ref, the
 * jump-to-date flag and the pager position as arguments. onCreateView binds the views, attaches a
 * value listener that switches between the lesson content and an error panel, and wires the
 * floating button; onDestroyView detaches that same listener. getVerseLinks turns the lesson's
 * verses_json string into links that open a verse dialog in an external Bible app, or offer to
 * install one. In jump-to-date mode the button leads to the date picker through
 * OnJumpToDateListener, and otherwise it leads to the Comment screen.
 */
package com.calrelio.sslessonstudy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.interfaces.OnJumpToDateListener;
import com.calrelio.sslessonstudy.model.Model_Verses_Clickable;
import com.calrelio.sslessonstudy.model.Model_lesson;
import com.calrelio.sslessonstudy.ui.Comment;
import com.calrelio.sslessonstudy.util.Font;
import com.calrelio.sslessonstudy.util.LessonDateHelper;
import com.calrelio.sslessonstudy.util.MyAnimation;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;

import java.util.ArrayList;
import java.util.List;

public class Frag_Lesson extends Fragment {
    FirebaseDatabase db= FirebaseDatabase.getInstance();
    DatabaseReference mRef;
    RelativeLayout container_err,progress,main;
    FloatingActionButton fab;
    CardView card_lesson_container;
    /**
     * Kept so onDestroyView can remove exactly the listener attached in onCreateView.
     */
    ValueEventListener lessonListener;
    /**
     * The arguments Bundle is the only place these three values live, and onCreateView and its
     * listeners read them back through getArguments. The fragment must therefore be created here,
     * and the Bundle is restored if the system recreates the fragment.
     */
    public static Frag_Lesson newFrag_LessonInstance(String lessonRef, boolean isFromJumpDate, int position) {
        Frag_Lesson frag_lesson = new Frag_Lesson();
        Bundle args = new Bundle();
        args.putString("lessonRef", lessonRef);
        args.putBoolean("isFromJumpDate", isFromJumpDate);
        args.putInt("position", position);
        frag_lesson.setArguments(args);
        return frag_lesson;
    }
    //interface
    public OnJumpToDateListener onJumpToDateListener;
    /**
     * Needed only in jump-to-date mode, where the floating button calls onShowDatePicker on it
     * without a null check.
     */
    public void setOnJumpToDateListener(OnJumpToDateListener onJumpToDateListener) {
        this.onJumpToDateListener = onJumpToDateListener;
    }

    TextView txt,title,date;
    ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sabbath_afternoon, container, false);
        txt = (TextView) v.findViewById(R.id.txt);
        title = (TextView) v.findViewById(R.id.title);
        date = (TextView) v.findViewById(R.id.date);
        container_err = (RelativeLayout)v.findViewById(R.id.container_err);
        progress = (RelativeLayout)v.findViewById(R.id.progress);
        main = (RelativeLayout)v.findViewById(R.id.main);
        fab = (FloatingActionButton)v.findViewById(R.id.fab);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        card_lesson_container = (CardView) v.findViewById(R.id.card_lesson_container);

      // addValueEventListener stays attached until the view is destroyed. It fires again on every
      // change to this node and re-binds the whole page each time.
      mRef=  db.getReference("lesson").child(getArguments().getString("lessonRef"));
      lessonListener = mRef.addValueEventListener(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
              // A missing lesson node, or one with no fields, has zero children and takes the
              // error branch below. Otherwise getValue maps the snapshot's fields onto
              // Model_lesson by name.
              if(dataSnapshot.getChildrenCount()>0){
                  card_lesson_container.setVisibility(View.VISIBLE);
                  progress.setVisibility(View.GONE);container_err.setVisibility(View.GONE);
                  main.setVisibility(View.VISIBLE);fab.setVisibility(View.VISIBLE);
                  //get data
                  Model_lesson model_lesson = dataSnapshot.getValue(Model_lesson.class);
                  title.setText(model_lesson.getTitle());title.setTypeface(Font.KNOCKOUT(getActivity()));title.setTextSize(27);
                  // The content is stored as HTML; fromHtml turns its tags into styled spans
                  // before the verse links are added on top.
                  txt.setText(Html.fromHtml(model_lesson.getContent()));
                  txt.setTypeface(Font.ROBOTO_NORMAL(getActivity()));txt.setTextSize(18);

                  title.startAnimation(MyAnimation.SLIDE_IN_LEFT(getActivity()));
                  //Displaying the date
                  getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          Log.d("rosas", LessonDateHelper.GET_DATE(getArguments().getString("lessonRef"))+"");
                          Log.d("rosas",getArguments().getString("lessonRef"));
                          //Check if it from jumptoDate or LeftDrawer Selection Nav

                          int sabbathAfternoonPosition=1;
                          // The page that counts as Sabbath Afternoon depends on how the pager was
                          // built: position 1 normally, and 7 when opened from jump-to-date. For
                          // example, in jump mode position 7 shows "Sabbath Afternoon", while
                          // position 3 shows the date LessonDateHelper derives from the lesson
                          // ref.
                          if(getArguments().getBoolean("isFromJumpDate")){
                              sabbathAfternoonPosition=7;
                          }
                          String date_text;
                          if(getArguments().getInt("position")==sabbathAfternoonPosition){
                              date_text="Sabbath Afternoon";
                          }else{
                              date_text=LessonDateHelper.GET_DATE(getArguments().getString("lessonRef"));
                          }
                          date.setText(date_text);
                          date.startAnimation(MyAnimation.SLIDE_IN_LEFT_2(getActivity()));
                          date.setTypeface(Font.LATO_BOLD(getActivity()));
                      }
                  });

                  //Displaying clickable text for verses
                  try{
                      // A malformed verses_json makes getVerseLinks throw. The error message is
                      // shown as a toast, and the lesson text still displays, just without verse
                      // links.
                      LinkBuilder.on(txt).addLinks(getVerseLinks(model_lesson.getVerses_json())).build();
                  }catch (Exception e){
                         e.printStackTrace();
                         Toast.makeText(getActivity(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                  }

                  card_lesson_container.startAnimation(MyAnimation.PUSH_TOP(getActivity()));
                  // Without TouchableMovementMethod the link spans are drawn but don't receive
                  // taps.
                  txt.setMovementMethod(TouchableMovementMethod.getInstance());
              }else{
                  main.setVisibility(View.GONE);
                  progress.setVisibility(View.GONE);container_err.setVisibility(View.VISIBLE);
                  // In jump-to-date mode the button stays visible even when there is no lesson, so
                  // another date can still be picked. Otherwise it is hidden, because its only
                  // action would open comments for a missing lesson.
                  if(getArguments().getBoolean("isFromJumpDate")){
                      fab.setVisibility(View.VISIBLE);
                  }else{
                      fab.setVisibility(View.GONE);
                  }
              }
          }

          @Override
          public void onCancelled(DatabaseError databaseError) {
              // the lesson can't be read: the error panel, as for no lesson
              main.setVisibility(View.GONE);
              progress.setVisibility(View.GONE);container_err.setVisibility(View.VISIBLE);
          }
      });
        // In jump-to-date mode the button gets the view icon, since its click leads to the date
        // picker or a choice menu rather than straight to comments.
        if(getArguments().getBoolean("isFromJumpDate")){
            fab.setImageResource(R.drawable.view);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /*
                    Date Picker ---->ask the listener to show the date picker
                          Or
                   view Comment  -----> Goto Comment Activity
                 */
                if(getArguments().getBoolean("isFromJumpDate")){
                    // The visible error panel means no lesson is loaded, so the date picker opens
                    // directly instead of the two-item menu.
                    if(container_err.getVisibility()==View.VISIBLE){
                            onJumpToDateListener.onShowDatePicker();
                        }else{
                            new MaterialDialog.Builder(getActivity())
                                    .items(new String[]{"Date Picker","View Comments"})
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            // The choice is made by comparing item text, so
                                            // renaming "Date Picker" in the items array would send
                                            // every tap to comments.
                                            if(text.equals("Date Picker")){
                                                onJumpToDateListener.onShowDatePicker();
                                            }else{
                                                Intent goComment = new Intent(getActivity(), Comment.class);
                                                // comment_ref reuses the lesson ref as the key for
                                                // the lesson's comments. The title is whatever the
                                                // title view shows at tap time, so a tap before the
                                                // lesson loads passes the layout's initial text.
                                                goComment.putExtra("comment_ref",getArguments().getString("lessonRef"));
                                                goComment.putExtra("title",title.getText().toString());
                                                startActivity(goComment);
                                            }
                                        }
                                    }).show();
                        }
                    }else{
                    Intent goComment = new Intent(getActivity(), Comment.class);
                    goComment.putExtra("comment_ref",getArguments().getString("lessonRef"));
                    goComment.putExtra("title",title.getText().toString());
                    startActivity(goComment);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops later database changes from updating views that no longer exist; mRef is
        // assigned in onCreateView, which runs before this.
        mRef.removeEventListener(lessonListener);
    }

    private List<Link> getVerseLinks(String _verses) throws Exception {
        List<Link> links = new ArrayList<>();
        List<Model_Verses_Clickable> verseClickable = new ArrayList<>();

        //"[Rev. 14:4, 5]@Rev/14:4;[Rev. 14:4, 5]@Rev/14:4; [Rev. 1:7]@Rev/1:7";
        String[] verses = _verses.split(";");
        for (String res : verses) {
            // Every '[' and ']' is removed, not only the outer pair, and surrounding spaces are
            // kept, so " [Rev. 1:7]" gives the verse text " Rev. 1:7" with a leading space.
            String[] parseText_BibleKey = res.replace("[", "").replace("]", "").split("@");
           verseClickable.add(new Model_Verses_Clickable(parseText_BibleKey[0],parseText_BibleKey[1]));

        }
            // All entries are parsed before any link is built, so one bad entry yields no links at
            // all.
            for (final Model_Verses_Clickable vers: verseClickable
                 ) {
                // The Link matches on the verse text, so that exact text must appear in the lesson
                // body for it to be highlighted and tappable.
                Link verseLink = new Link(vers.getVerse());
                verseLink.setTextColor(Color.parseColor("#00BCD4"));
                verseLink.setHighlightAlpha(.4f);
                // vers is final so each click handler keeps its own entry's bible key.
                verseLink.setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        try {
                            // Asks an external app that handles this action to show the verse
                            // dialog for the key in target. If no such app is installed,
                            // startActivity throws ActivityNotFoundException and the catch offers
                            // a download.
                            Intent intent = new Intent("yuku.alkitab.action.SHOW_VERSES_DIALOG");
                            intent.putExtra("target", vers.getBible_key());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            startActivity(intent);
                        } catch (Exception e) {

                            new MaterialDialog.Builder(getActivity())
                                    .title("Install Bible")
                                    .content("Please install Quick Bible to enable this feature.")
                                    .negativeText("cancel")
                                    .positiveText("Download")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                // Opens the store page with a VIEW intent; if
                                                // nothing can handle it, a toast is shown instead.
                                                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=yuku.alkitab.kjv"));
                                                startActivity(viewIntent);
                                            } catch (Exception ee) {
                                                Toast.makeText(getActivity(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                                                ee.printStackTrace();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                });

                links.add(verseLink);
            }
        return links;
    }

    private void showToast(String s) {
        Toast.makeText(getActivity(),s, Toast.LENGTH_SHORT).show();
    }



}
