/*
 * Runs a full-screen survey that shows one questionnaire at a time from a JSON list in the
 * launching intent. Each questionnaire is answered by smileys, five stars, two thumbs or a column
 * of text answers. A synthetic questionnaire built from the longest question and answer is first
 * laid out invisibly to find font sizes, which are stored and reused for every questionnaire. Each
 * answer tap records an answer id and calls btnRight. That call advances count or, on the last
 * questionnaire, builds result records, shows a thank-you panel, and after five seconds saves them
 * and opens the campaign screen.
 */
package application.productmedev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.classlib.QuestResult;
import application.classlib.QuestResultJson;
import application.classlib.db.QuestResultTable;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.StorageHelper;
import application.library.models.Answer;
import application.library.models.QuestStyle;
import application.library.models.QuestStyleFile;
import application.library.models.Question;
import application.library.models.Questionnaire;
import application.services.ProductMeService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class AskMeActivity extends Activity implements View.OnTouchListener {
 
    /******************************************
     *              Management
     ******************************************/
     private static AskMeActivity instance;

     /**
      * instance is set at the end of onCreate and cleared in onDestroy, so this returns null
      * before creation finishes and after destruction. The background task started in onPause
      * reaches the activity only through this method.
      */
     public static AskMeActivity getInst() {
      return instance;
     }
 
    /******************************************
     *              VARIABLES
     ******************************************/

    private static class FontSizes{
        /**
         * Sizes in sp, computed once by setFontSizes and reused by initTitleFontSize,
         * setAnswersList and displayFinish. All three stay 0 when there are no answers to fit, and
         * answerFontSize stays 0 when every questionnaire uses icons.
         */
        int titleFontSize = 0;
        int answerFontSize = 0;
        int progBarTextFontSize = 0;
    }

    /**
     * Describes one icon. no is its position: it is stored as the view tag, and onTouch uses it as
     * an index into answers. drawable and drawableSelected are the unselected and selected
     * backgrounds.
     */
    private static class TypeIcon{
        public TypeIcon(int no, int id, int drawable, int drawableSelected)
        {
            this.no = no;
            this.id = id;
            this.drawable = drawable;
            this.drawableSelected = drawableSelected;
        }

        int no;
        int id;
        int drawable;
        int drawableSelected;
    }

    /**
     * Null until setFontSizes runs inside loadActivity. setAnswersList, initTitleFontSize and
     * displayFinish read it, so they must only run after that first load.
     */
    FontSizes fontsizes;

    /**
     * The question shown for questionnaires.get(count), as chosen by CheckLanguages.
     */
    Question question;
    QuestStyle style;
    ArrayList<Question> questions = new ArrayList<>();
    Typeface typeFace;
    String usersLanguage;
    ArrayList<Questionnaire> questionnaires;
    /**
     * Answers of the current questionnaire, rebuilt by CheckLanguages on every change. Icon tags
     * index into this list, so its order decides which answer a smiley, star or thumb stands for.
     */
    ArrayList<Answer> answers = new ArrayList<>();

    /**
     * Index of the questionnaire on screen. Only btnRight and the left button move it, and onStart
     * does not reset it, so a restart shows the same questionnaire again.
     */
    int count = 0;
    boolean rating = false;

    TextView questTitle;

    LinearLayout answersGuideLinear;
    LinearLayout answersLinear;
    LinearLayout mainLinear;
     LinearLayout linearQuest;
     LinearLayout linearFinish;
     TextView finishText;

    View rootView;
    /**
     * Screen size in pixels, set by MeasureDimensions. Every height and width ratio below is a
     * fraction of these values, so they must be measured before any layout method runs.
     */
    private int Measuredwidth, Measuredheight;
    ImageView logoRight;
    ImageView logoLeft;
    ImageView btnLeft;
    ImageView btnRight;

     //     EDW EXOUME TO PROGBAR

     LinearLayout progBarCombo;
     ProgressBar progBar;
     TextView progBarText;
     View progBarBetweenMargin;
     ImageView rate1;
     ImageView rate2;
     ImageView rate3;
     ImageView rate4;
     ImageView rate5;
     LinearLayout rateLinear;
     LinearLayout smileysLinear;
     LinearLayout thumbLinear;
     ImageView smiley1;
     ImageView smiley2;
     ImageView smiley3;
     ImageView smiley4;
     ImageView smiley5;
     ImageView thumb1;
     ImageView thumb2;
     /**
      * Each map links an icon view to its TypeIcon. Every pass that walks a map removes the
      * entries as it goes, so each user rebuilds the map with the matching load method first.
      */
     HashMap<ImageView, TypeIcon> smileysMap;
     HashMap<ImageView, TypeIcon> rateMap;
     HashMap<ImageView, TypeIcon> thumbsMap;

     View answersMarginLeft;
     View answersMarginRight;
     LinearLayout btnsLinear;

     //Show Me Timeout
     private String showMeReturnTime = "15000";

     //Finish Question Handler
     Handler finishQuestHandler;
     /**
      * This is the pending save-and-leave step posted by SaveQuestionnaries. displayFinish(false)
      * cancels it, so that call is only valid after a save has created the handler.
      */
     Runnable finishQuestRunnable;
     /**
      * The result store, loaded from QuestResultJson.txt or created empty by SetupQuestResult.
      * SaveQuestionnaries appends to its list, and the delayed step hands the whole list,
      * including records read from the file, to QuestResultTable.
      */
     QuestResultJson _questResultJson;


    /******************************************
     *          Activity Lifecycle
     ******************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Apply the strip window size if there is one
        WindowManager.LayoutParams params = PmHelper.getWindowSizeForStrip(this);
        if(params != null){
            getWindow().setAttributes(params);
        }

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The screen is measured before any layout, because loadActivity sizes views from
        // Measuredwidth and Measuredheight.
        MeasureDimensions();

        // Initialize Main Layout
        setContentView(R.layout.activity_ask_me);

        //Initialize Style
        style = QuestStyle.getStyle();

        mainLinear = ((LinearLayout) findViewById(R.id.mainLinear_askmeact));

        //Get Params
         Bundle extras = getIntent().getExtras();
         // Without extras, usersLanguage and questionnaires stay null, and loadActivity skips
         // showing a questionnaire.
         if (extras != null) {
             usersLanguage = extras.getString("SelectedLanguage");
             String questionnaireList = extras.getString("questList");
             Gson gson = new Gson();
             Type type = new TypeToken<ArrayList<Questionnaire>>() {}.getType();
             // questList is a JSON array of Questionnaire objects. It is decoded through a
             // TypeToken so Gson knows the generic element type, which erasure would otherwise
             // hide.
             questionnaires = gson.fromJson(questionnaireList, type);
         }
        // The instance is published only after the window, layout and decoded data are in place.
        instance = this;
    }

        /**
         * Applies the stored title size and caps the progress text. When the stored progress size
         * exceeds the title size, half the title size is used instead: a title of 20 and progress
         * of 24 give 10. Otherwise the stored progress size is kept. Used for the icon
         * questionnaires, which have no answer text to size.
         */
        private void initTitleFontSize()
        {
            questTitle.setTextSize(fontsizes.titleFontSize);
            if(fontsizes.progBarTextFontSize > fontsizes.titleFontSize)
                progBarText.setTextSize((int)(fontsizes.titleFontSize*0.5f));
            else
                progBarText.setTextSize(fontsizes.progBarTextFontSize);
        }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The return time lives in Prefs while the activity is away. onPause writes it and resets
        // the field, and this line reads it back with the same default.
        showMeReturnTime = Prefs.getString(PDec.RETURN_TIME, "15000");

        // Every start rebuilds the whole screen and reloads the result store, but count is kept.
        loadActivity(true);
    }

     @Override
     protected void onPause() {
         super.onPause();
         // The field is written first and only then reset to the default, so the stored value is
         // the one that survives.
         Prefs.setPref(PDec.RETURN_TIME, showMeReturnTime);
         showMeReturnTime = "15000";
         // The lock controller and the in-survey flag are handled off the main thread by a static
         // task, which reaches the activity through getInst.
         onPuseAsync onPuseAsync = new onPuseAsync();
         onPuseAsync.execute();

     }

     @Override
     protected void onDestroy(){
         // This writes whatever the field holds. After an onPause with no later onStart, that is
         // the default set there.
         Prefs.setPref(PDec.RETURN_TIME, showMeReturnTime);
         showMeReturnTime = "15000";
         //Update Settings
         Prefs.setPref(PDec.IN_ASKME,false);
         //Stop Lock Controller
         ProductMeService.lockDeviceController.stopLock();
         //Clear Instance
         instance=null;
         super.onDestroy();
     }

     /******************************************
      *          Activity Load
      ******************************************/
    private void loadActivity(boolean setup)
    {
        // Views are looked up on every call because onConfigurationChanged also runs this method.
        answersMarginLeft = findViewById(R.id.answersMarginLeft_askmeact);
        answersMarginRight = findViewById(R.id.answersMarginRight_askmeact);
        answersGuideLinear = ((LinearLayout) findViewById(R.id.answersGuideLinear_askmeact));
        answersLinear = ((LinearLayout) findViewById(R.id.answersLinear_askmeact));
        linearQuest = ((LinearLayout) findViewById(R.id.linearQuest_askmeact));
        linearFinish = ((LinearLayout) findViewById(R.id.linearFinish_askmeact));
        smileysLinear = ((LinearLayout) findViewById(R.id.smileysLinear_askmeact));
        rateLinear = ((LinearLayout) findViewById(R.id.rateLinear_askmeact));
        thumbLinear = ((LinearLayout) findViewById(R.id.thumbLinear_askmeact));
        finishText = ((TextView) findViewById(R.id.finishText_askmeact));

        questTitle = ((TextView) findViewById(R.id.questTitle_askmeact));
        questTitle.setTypeface(typeFace);
        questTitle.setTextColor(getColorStripped(style._QuestionColor));
        rootView = questTitle.getRootView();
        // After the root is painted with the style background, the loaders below run in order. The
        // font must be loaded before setFontSizes measures text with it. initProgress must also
        // bind progBarText before the font sizing writes that view's size.
        rootView.setBackgroundColor(getColorStripped(style._BackgroundColor));

        //Clear answers Guide
        answersGuideLinear.removeAllViews();

        //Load font
        loadFont();
        //Load progress bar
        initProgress();
        //Set Fonts
        setFontSizes();
        //Load images
        initTypeIcons();
        //Load Buttons
        loadBtns();
        //Load logo
        loadLogo();
        //Keep the screen on and show over the lock screen
        if(!Prefs.getBoolean(PDec.SLEEPING,false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        //Load first title
        if(questionnaires != null && !questionnaires.isEmpty())
        {
            // CheckLanguages fills question and answers for the current count before anything
            // reads them.
            CheckLanguages();
            //If we have more than one questionnaire, add progress bar
            if (questionnaires.size() > 1) progBar.setMax(questionnaires.size());

            //Display current no
            displayCurrentNo();

            questTitle.setTypeface(typeFace);
            // setFontSizes left the longest question in the title while measuring, so the real
            // question replaces it here.
            questTitle.setText(question._Question);

           // All four containers are hidden, then exactly one is shown according to the
           // questionnaire's flags, checked in the order smiley, rate, thumb. Anything else gets
           // its text rows rebuilt with the stored sizes.
           smileysLinear.setVisibility(View.GONE);
           answersLinear.setVisibility(View.GONE);
           rateLinear.setVisibility(View.GONE);
           thumbLinear.setVisibility(View.GONE);

            if (questionnaires.get(count)._IsSmiley) {
                smileysLinear.setVisibility(View.VISIBLE);
                initTitleFontSize();
            }
            else if(questionnaires.get(count)._IsRate) {
                rateLinear.setVisibility(View.VISIBLE);
                initTitleFontSize();
            }
            else if(questionnaires.get(count)._IsThumb) {
                thumbLinear.setVisibility(View.VISIBLE);
                initTitleFontSize();
            }
            else {
                //Clear old selected checks
                setAnswersList();
                answersLinear.setVisibility(View.VISIBLE);
            }
        }

        // setup is true only from onStart, so a configuration change reloads the layout but keeps
        // _questResultJson and the records it already holds.
        if(setup) SetupQuestResult();

    }


        /******************************************
         *             Layout Setup
         ******************************************/

        //Creates a possible questionnaire based on the max question size and max answer size
        //This layout will be used to find the proper font size to be used for the questionnair layout
        private Questionnaire findMaxPossibleQuestionnaire()
        {
            //Final Return Result
            Questionnaire maxPossibleQuest = new Questionnaire();

            // Only entries in usersLanguage count. The longest question, the longest answer and
            // the largest answer count may come from different questionnaires. Question lengths of
            // 40 and 60, answers of 12 and 25 characters, and answer counts of 3 and 5 give a
            // 60-character question with five copies of the 25-character answer.
            String maxQuestion = "";
            String maxAnswer = "";

            int maxAnswerCount = 0;

            //Find Max Possible Questions and max possible answers
            if(questionnaires != null && !questionnaires.isEmpty())
            {
                questions.clear();

                int maxQuestionLen = 0;
                int maxAnswerLen = 0;
                //Load Current Questionnaire
                for(int i = 0; i < questionnaires.size(); i++)
                {
                    //Load Questions
                    for (Question question : questionnaires.get(i)._Questions) {
                        if (question._Language.equals(usersLanguage)) {
                            // The strict comparison keeps the first of several equally long texts.
                            if(question._Question.length() > maxQuestionLen) {
                                maxQuestionLen = question._Question.length();
                                maxQuestion = question._Question;
                            }
                        }
                    }

                    //Load Answers
                    int ansCount = 0;
                    for (Answer answer : questionnaires.get(i)._Answers)
                    {
                        if (answer._Language.equals(usersLanguage))
                        {
                            ansCount++;
                            if(answer._Answer.length() > maxAnswerLen) {
                                    maxAnswerLen = answer._Answer.length();
                                    maxAnswer = answer._Answer;
                            }
                        }
                    }

                    //Max Possible Answer Count
                    if(ansCount > maxAnswerCount) maxAnswerCount = ansCount;
                }
            }

            //Create Possible Questionnaire
            maxPossibleQuest._IsSmiley = false;
            maxPossibleQuest.set_AnswerID("");
            maxPossibleQuest._HasFreeText = false;
            maxPossibleQuest._No = "0";
            maxPossibleQuest.set_ID("");
            maxPossibleQuest._Name = "";
            maxPossibleQuest._Answers = new ArrayList<>();
            maxPossibleQuest._Questions = new ArrayList<>();


            //Fill Possible Answers
            for (int j = 0; j<maxAnswerCount; j++)
            {
                // Every placeholder answer carries the same longest text, so each row is a worst
                // case for the font fit.
                Answer ans = new Answer("",maxPossibleQuest.get_ID(),maxAnswer,usersLanguage);
                maxPossibleQuest._Answers.add(ans);
            }
            //Fill Possible Question
            Question question1 = new Question();
            question1.set_ID("");
            question1.set_QuestionnaireID(maxPossibleQuest.get_ID());
            question1._Language = usersLanguage;
            question1._Question = maxQuestion;
            maxPossibleQuest._Questions.add(question1);

        return  maxPossibleQuest;
        }

        //Set font sizes for all questionnaires
        private void setFontSizes()
        {
           //Find Max Possible Questionnaire
            Questionnaire maxQ = findMaxPossibleQuestionnaire();
            //Set Quest Text
            questTitle.setText(maxQ._Questions.get(0)._Question);
            //Clean layout and make it invisible
            answersGuideLinear.removeAllViews();
            // The column is filled while INVISIBLE. Unlike GONE, an invisible view still takes
            // part in layout and measuring, so sizes can be found without the user seeing the
            // placeholder.
            answersGuideLinear.setVisibility(View.INVISIBLE);
            //Display it
            FontSizes fs = initQuestLayout(maxQ._Answers,true);
            //Readjust quest layout
            AdjustAnswerLayoutWeights();

            //Clean layout and make it visible
            answersGuideLinear.removeAllViews();
            answersGuideLinear.setVisibility(View.VISIBLE);
            // The placeholder rows are cleared above, so the sizes in fs are all that is kept from
            // this pass.
            fontsizes = fs;
        }

        //Fills and adjust weights for the layout. The values comes from the Max questionnaire available.
        private void AdjustAnswerLayoutWeights()
        {
            //Necessary variable initializations
            int totalHeightPerc = 55;
             // Each answer TextView is measured with measure(0, 0), which passes UNSPECIFIED for
             // both sides, so the widest natural row width is found.
             int childCount = answersGuideLinear.getChildCount();
             float maxAnswerWidth = 0;

             for (int j = 0; j<childCount; j++)
             {
                 View v = answersGuideLinear.getChildAt(j);
                 if(v instanceof TextView)
                 {
                     v.measure( 0, 0 );
                     if(v.getMeasuredWidth() > maxAnswerWidth) maxAnswerWidth = v.getMeasuredWidth();
                 }
             }

             int totalHeight = (int)(((float)Measuredheight) * (totalHeightPerc/100f));

             float totalWeightRemaining = 0;
             // The widest row becomes the column's weight as a percent of screen width, and the
             // rest is split into two side margins. A 432-pixel row on a 1080-pixel screen gives
             // weight 40 and margins of 30 each. All three views get a height of 55% of screen
             // height.
             float totalWeightW = (maxAnswerWidth/(float)Measuredwidth)*100;
             totalWeightRemaining = 100-totalWeightW;
             totalWeightRemaining = totalWeightRemaining/2;

             answersMarginLeft.setLayoutParams(createLinearLayoutParams(0,totalHeight,totalWeightRemaining));
             answersMarginRight.setLayoutParams(createLinearLayoutParams(0,totalHeight,totalWeightRemaining));
             answersGuideLinear.setLayoutParams(createLinearLayoutParams(0,totalHeight,totalWeightW));
        }

        //Fill layout according to the selected possible questionnaire making sure that all heights are fixed according to the selected size.
        private FontSizes initQuestLayout(ArrayList<Answer> answers, boolean getFS)
        {
            //Necessary variable initializations

            int totalHeightPerc = 55;
            // Row and gap weights use integer division before the float cast. With n answers,
            // answerHPerc is 320 / (5n - 1), truncated, and each gap is a truncated quarter of
            // that. For 4 answers, 320 / 19 = 16 with a gap of 4. On a 1000-pixel-high screen the
            // column is 550, so each row is 88 pixels and each gap 22; the weights 10 + 4*16 + 3*4
            // + 10 add up to 96.
            int totalWeightW = 320;
            int ans;
            int marginNo = 6;
            int childCount = answers.size();
            float answerHPerc = (float)(totalWeightW/((childCount*(marginNo-1))-1));
            int spaceHPerc = (int)(answerHPerc/4.0f);
            ans = answers.size();

            //Necessary height adjustment
            int totalHeight = (int)(((float)Measuredheight) * (((float)totalHeightPerc)/100f));

            //Add starting top margin to create Middle Alignment
            int startMarginP = 10;
            int endMarginP = 10;
            float startMargin = (float)(totalHeight * startMarginP)/100;
            View margin = new View(this);
            // The top and bottom spacers each take 10% of the column, both as height and as
            // weight, which centres the rows vertically.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (startMargin));
            params.weight = startMarginP;
            margin.setLayoutParams(params);
            answersGuideLinear.addView(margin);

            for(int j = 0;j<ans; j++)
            {
                //Create Answer
                TextView answerText = new TextView(this);
                answerText.setText(answers.get(j)._Answer);
                // The tag holds the answer id, which the click handler copies onto the current
                // questionnaire.
                answerText.setTag(answers.get(j).get_ID());
                answerText.setTextColor(getColorStripped(style._AnswerColor));
                answerText.setGravity(Gravity.CENTER_VERTICAL);
                answerText.setTypeface(typeFace);

                // A tap highlights this row, records its id, and moves on through btnRight, then
                // clears the highlight on every other row. By the time that loop runs, btnRight
                // may already have rebuilt the column for the next questionnaire.
                answerText.setOnClickListener(view -> {
                    view.setBackgroundColor(getColorStripped(style._AnswerBackgroundColor));
                    questionnaires.get(count).set_AnswerID((String) view.getTag());
                    btnRight();
                    //de-select all
                    for(int i = 0; i<answersGuideLinear.getChildCount(); i++)
                    {
                        View viz = answersGuideLinear.getChildAt(i);
                        if(viz instanceof TextView && viz != view)
                        {
                            ((TextView)viz).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                });

                //Calculate Answer Height
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(((totalHeight*answerHPerc)/100.0f)));
                params1.weight = answerHPerc;
                //Add relative views
                answerText.setLayoutParams(params1);
                answersGuideLinear.addView(answerText);

                //Don't add last answer a margin under
                if(j<ans-1)
                {
                    View margin1 = new View(this);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight * spaceHPerc / 100);
                    params2.weight = spaceHPerc;
                    margin1.setLayoutParams(params2);
                    answersGuideLinear.addView(margin1);
                }

            }

            //Add ending bottom margin to create Middle Alignment
            float endMargin = (float)(totalHeight * endMarginP)/100;
            View margin1 = new View(this);
            LinearLayout.LayoutParams params1m = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (endMargin));
            params1m.weight = endMarginP;
            margin1.setLayoutParams(params1m);
            answersGuideLinear.addView(margin1);

             //Find Fonts and Sizes
            if(getFS) return findFontSizes(answers,totalHeight,answerHPerc);
            else return null;
        }

        //Finds all of the fontsizes for the layout according to the parameters like length etc.
        private FontSizes findFontSizes(ArrayList<Answer> answerList, int totalHeight, float answerHPerc)
        {
            // Works on the placeholder rows already in the guide column, and sets sizes on
            // questTitle and progBarText as it goes.
            FontSizes fontSizes = new FontSizes();
            TextView longestT = null;
            //Check if we have only Rates
            boolean rates = true;
            // rates ends true only when every questionnaire uses icons. In that case there is no
            // answer text to fit, and only the title is sized.
            for (Questionnaire i : questionnaires)
            {
                if(!i._IsRate && !i._IsSmiley && !i._IsThumb) {
                    rates = false;
                    break;
                }
            }

            //If we don't have Rates or smileys
            if(!rates) {
                // With no answers at all, every stored size stays 0.
                if (answerList.size() > 0) {
                    //All answers of the max questionnaire carry the longest text, so the first one is used
                    String longest = answerList.get(0)._Answer;
                    int len = 0;
                    if (answerList.get(0)._Answer.length() > len) {
                        len = answerList.get(0)._Answer.length();
                    }

                    //Find View for appropriate test
                    int childCount = answersGuideLinear.getChildCount();
                    // The row whose text matches the longest answer is used as the test view.
                    // Every placeholder row carries that text, so the last one found is kept.
                    for (int i = 0; i <= childCount; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            if (t.getText().equals(longest)) longestT = t;
                        }
                    }
                    // Growth is bounded by 70% of screen width and one row's pixel height.
                    // resizeTextUp returns the first size at which the row reaches either bound:
                    // 30 if size 29 still fits and 30 does not.
                    int widthTest = (int) (Measuredwidth * 0.7f);
                    //Necessary height adjustment
                    int heightTest = (int) (totalHeight * answerHPerc / 100.0f);
                    //Find Fontsize for highest longest answer
                    int startFont = resizeTextUp(longestT, widthTest, heightTest, 2);
                    //Assign it to all Texts
                    int childCount2 = answersGuideLinear.getChildCount();
                    // Every row gets the same size so the column looks uniform.
                    for (int i = 0; i <= childCount2; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            t.setTextSize(startFont);
                        }
                    }

                    //Find FS For Title
                    int startFontTitle = (int)(startFont / 0.7f);

                    // The title starts at the answer size divided by 0.7 and truncated, so 30
                    // gives 42.
                    questTitle.setTypeface(typeFace);
                    // Below API 26, the title is then shrunk until two lines fit in 15% of screen
                    // height within 90% of its width. From API 26 on, the start value is stored as
                    // computed.
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                        questTitle.setTextSize(startFontTitle);
                        int widthTest5 = (int) (Measuredwidth * 0.9f);
                        int heightTest5 = (int) (Measuredheight * 0.15f);
                        startFontTitle =  resizeTextDown2Lines(questTitle, widthTest5, heightTest5, startFontTitle);
                    }
                    //Find FS For Answers

                    int startFontTitle1 = 0;
                    int childCount3 = answersGuideLinear.getChildCount();
                    for (int i = 0; i <= childCount3; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            if (t.getText().equals(longest)) {
                                // Answers start at 80% of the final title size, so a title of 42
                                // gives 33. They then shrink until the longest row fits in 70% of
                                // the width and one row's height. The result replaces the earlier
                                // grow-step size on every row.
                                int widthTest3 = (int) (Measuredwidth * 0.7f);
                                int startFontTitle2 = (int) (startFontTitle * 0.8f);
                                startFontTitle1 = resizeTextDown(t, widthTest3, heightTest, startFontTitle2);
                            }
                        }
                    }
                    //Assign it to all Texts
                    int childCount4 = answersGuideLinear.getChildCount();
                    for (int i = 0; i <= childCount4; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            t.setTextSize(startFontTitle1);
                        }
                    }
                    // The progress text is half the title size, so 21 for a title of 42.
                    int fontSizeProgBar =  (int) (startFontTitle * 0.5f);
                    progBarText.setTextSize(fontSizeProgBar);

                    fontSizes.titleFontSize = startFontTitle;
                    fontSizes.answerFontSize = startFontTitle1;
                    fontSizes.progBarTextFontSize = fontSizeProgBar;
                }
            }
            else { //If we have only Smileys or Rates
                //Set Fonts for quest
                questTitle.setTypeface(typeFace);
                //Below API 26 start the title from the smallest size
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                    questTitle.setTextSize(2);
                }
                // getTextSize reports pixels, while setTextSize(float) reads sp, so the pixel size
                // is converted to sp before it is stored and applied.
                int fsQuest = (int)(questTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                int fsProgBar = (int)(fsQuest * 0.5f);
                progBarText.setTextSize(fsProgBar);

                fontSizes.titleFontSize = fsQuest;
                fontSizes.answerFontSize = 0;
                fontSizes.progBarTextFontSize = fsProgBar;
            }
            return fontSizes;
        }

        /******************************************
         *           Layout Functions
         ******************************************/
        //Creates a new LayoutParam
        private LinearLayout.LayoutParams createLinearLayoutParams(int width, int height, float weight)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.weight = weight;
            return params;
        }

        /**
         * The logo is drawn only when the style lists logo.png and the file exists. Its height is
         * 10% of screen height divided by the image's width-to-height ratio, so 1000 pixels and a
         * 2:1 image give 50. _LogoLeft wins over _LogoRight, and with neither set no logo is
         * placed.
         */
        private void loadLogo() {
        logoLeft = ((ImageView) findViewById(R.id.logoLeft_askmeact));
        logoRight = ((ImageView) findViewById(R.id.logoRight_askmeact));
        File f = null;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (Measuredwidth * 0.175));
        params.weight = 17.5f;
        String logo = loadAsset("logo.png");
        if(logo != null)
            f = new File(logo);
        if(f != null && f.exists()) {
            // The bitmap is decoded here only to read its ratio; loadImg decodes the file again
            // for display.
            Bitmap bit = BitmapFactory.decodeFile(f.getAbsolutePath());
            float ratio = (float) bit.getWidth()/bit.getHeight();

                if (style._LogoLeft) {
                    logoLeft.setLayoutParams(createLinearLayoutParams(0, (int)(0.1 * Measuredheight / ratio), 17.5f));
                    loadImg(logoLeft, loadAsset("logo.png"));
                }
                else if (style._LogoRight) {
                    logoRight.setLayoutParams(createLinearLayoutParams(0, (int)(0.1 * Measuredheight / ratio), 17.5f));
                    loadImg(logoRight, loadAsset("logo.png"));
                }
        }
    }

        private void loadBtns() {
            btnLeft = ((ImageView) findViewById(R.id.btnLeft_askmeact));
            // If the last questionnaire's thank-you panel is up, the pending save is cancelled and
            // the result store reloaded, dropping the records just appended. The answer is then
            // cleared and the same questionnaire shown again. Otherwise the previous
            // questionnaire's answer is cleared and the screen steps back, or, at index 0, the
            // campaign screen opens. Returning false leaves the event unconsumed.
            btnLeft.setOnTouchListener((v, event) -> {
                //Check if last quest running
                if(count == questionnaires.size() -1 && linearFinish.getVisibility() == View.VISIBLE)
                {
                    displayFinish(false);
                    SetupQuestResult();
                    questionnaires.get(count).set_AnswerID(null);
                    ChangeQuestionnarie();
                    animLeft();
                }
                else {
                    //Check Left Back Count
                    if (count != 0) {
                        questionnaires.get(count - 1).set_AnswerID(null);
                        count--;
                        ChangeQuestionnarie();
                        animLeft();
                    } else if (count == 0) {
                        GoBack();
                    }
                }
                return false;
            });


            File f = null;
            String path = loadAsset("previousIcon.png");
            if(path != null)
            f = new File(path);

            // The button image is sized like the logo: height is 10% of screen height divided by
            // its aspect ratio, with weight 10. Without previousIcon.png, the layout's own sizing
            // stays.
            if(path != null &&  f != null && f.exists()) {
                Bitmap bit = BitmapFactory.decodeFile(f.getAbsolutePath());
                float ratio = (float) bit.getWidth()/bit.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)(0.1 * Measuredheight / ratio));
                params.weight = 10;
                btnLeft.setLayoutParams(params);
                loadImg(btnLeft, loadAsset("previousIcon.png"));
            }
        }

        /**
         * On the last questionnaire, an answer triggers the save and thank-you panel, while no
         * answer only shows the prompt from CheckIfNotSelected. Elsewhere, if the next one is the
         * final questionnaire, its answer is cleared first, even when the move is then refused.
         * count moves only when the current questionnaire is answered, but the slide animation
         * runs either way.
         */
        private void btnRight()
        {
            if (count + 1 == questionnaires.size()) {
                if (!CheckIfNotSelected()) {
                    SaveQuestionnaries();
                    animFinish();
                }
            } else {
                if(count == questionnaires.size()-2) questionnaires.get(count+1).set_AnswerID(null);
                if (!CheckIfNotSelected()) {
                    count++;
                    ChangeQuestionnarie();
                }
                    animRight();
            }
        }

        /**
         * Both animations act on the container of questionnaires.get(count), so callers change
         * count first and the incoming questionnaire slides. The title always uses the opposite
         * animation from its container.
         */
        private void animLeft()
        {
            Animation animTranslate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_reverse_anim);
            if (questionnaires.get(count)._IsSmiley) {
                smileysLinear.startAnimation(animTranslate);
            }
            else if (questionnaires.get(count)._IsRate){
                rateLinear.startAnimation(animTranslate);
            }
            else if (questionnaires.get(count)._IsThumb){
                thumbLinear.startAnimation(animTranslate);
            }
            else {
                answersLinear.startAnimation(animTranslate);
            }
            Animation animTranslate1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_anim);
            questTitle.startAnimation(animTranslate1);
        }

        private void animRight()
        {
            // Mirrors animLeft, with the two animation resources swapped.
            Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.move_anim);
            if (questionnaires.get(count)._IsSmiley) {
                smileysLinear.startAnimation(animTranslate);
            }
            else if (questionnaires.get(count)._IsRate){
                rateLinear.startAnimation(animTranslate);
            }
            else if (questionnaires.get(count)._IsThumb){
                thumbLinear.startAnimation(animTranslate);
            }
            else {
                answersLinear.startAnimation(animTranslate);
            }
            Animation animTranslate1 = AnimationUtils.loadAnimation(this, R.anim.move_reverse_anim);
            questTitle.startAnimation(animTranslate1);
        }

        private void animFinish(){
            Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.move_anim);
            linearFinish.startAnimation(animTranslate);
        }


        /******************************************
         *           String Edit Functions
         ******************************************/
        private void loadFont()
        {
            // typeFace is set only when the style lists font.ttf and the file exists. Otherwise it
            // keeps its earlier value, null on the first load, and TextViews fall back to their
            // default face.
            File f = null;

            String s = loadAsset("font.ttf");
            if(s != null)
                f = new File(s);
            if(s != null && f.exists()) typeFace = Typeface.createFromFile(f.getAbsolutePath());
        }


        private String loadAsset(String name)
        {
            // The name found is the requested name itself, so the path is the files directory,
            // then StorageHelper.QuestStylePath, then the name, such as logo.png. Null only means
            // the style does not list the file; it says nothing about whether the file exists.
            String s = containsByProperty(style._Files,name);
            if(!s.equals("")) return getApplicationContext().getFilesDir().getAbsolutePath() + StorageHelper.QuestStylePath +  s;
            else return null;
        }

        private void loadImg(ImageView imgView, String url)
        {
        if(url !=null) {
            File imgFile = new File(url);
            if (imgFile.exists()) {

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                imgView.setImageBitmap(myBitmap);

            }
        }
        }

        private String containsByProperty(ArrayList<QuestStyleFile> files, String name)
        {
            // A linear scan for the first style file with exactly this name. An empty string means
            // no match, and files must not be null.
            String s = "";
            for (int i = 0; i<files.size(); i++)
            {
                if (files.get(i).getName().equals(name)) {
                    s = files.get(i).getName();
                    break;
                }
            }
            return s;
        }

        /**
         * Removes characters 1 and 2, the alpha pair of an #AARRGGBB string, then parses the rest:
         * #FF112233 becomes #112233. Style colors must therefore have eight hex digits. A
         * six-digit value would lose its red pair, and Color.parseColor would reject the
         * five-character result.
         */
        private int getColorStripped(String col)
        {
            StringBuilder strb = new StringBuilder(col);
            strb.deleteCharAt(1);
            strb.deleteCharAt(1);
            return Color.parseColor(strb.toString());
        }

        /*********************************************************************
         *  SET ORIENTATION
         ********************************************************************/
        private void SetOrientation(){
            // ORIENT_PREF holds l or p to fix the orientation. Any other value, including the
            // default a, locks to the orientation getScreenOrientation derives from the current
            // rotation.
            if(Prefs.getString(PDec.ORIENT_PREF,"a").equals("l")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if(Prefs.getString(PDec.ORIENT_PREF,"a").equals("p")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else {
                    setRequestedOrientation(getScreenOrientation());
            }
        }

        private int getScreenOrientation()
        {
            // Two tables are chosen from the rotation and the current width and height. Rotation 0
            // or 180 with a tall screen, or 90 or 270 with a wide one, selects the first table.
            // Everything else, including a square screen, selects the second. Each table maps the
            // four rotations to fixed ActivityInfo constants.
            int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int orientation;
            // if the device's natural orientation is portrait:
            if ((rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_180) && height > width ||
                    (rotation == Surface.ROTATION_90
                            || rotation == Surface.ROTATION_270) && width > height) {
                switch(rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
            }
            // if the device's natural orientation is landscape or if the device
            // is square:
            else {
                switch(rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation =
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }
            return orientation;
        }


        /******************************************
         *          Progress Bar Logic
         ******************************************/
        private void initProgress()
        {
            progBar = (ProgressBar) findViewById(R.id.progBar_askmeact);
            progBarText = (TextView) findViewById(R.id.progBarText_askmeact);
            progBarBetweenMargin = findViewById(R.id.progBarBetweenMargin_askmeact);
            progBarCombo = (LinearLayout) findViewById(R.id.progBarCombo_askmeact);


            // The bar is hidden when the style turns it off or there is at most one questionnaire;
            // questionnaires must be non-null here.
            if(!style._HasProgBar || questionnaires.size()<=1) progBarCombo.setVisibility(View.GONE);
            else {
                //Set progbar style
                progBarCombo.setVisibility(View.VISIBLE);
                LayerDrawable progDrawable = (LayerDrawable)
                        getResources().getDrawable(R.drawable.progress_bar_quest);
                // Layer 1, the filled part, is inset by 7 pixels left and right and 5 pixels top
                // and bottom inside the background layer.
                progDrawable.setLayerInset(1, 7, 5, 7, 5);

                Drawable backgroundDrawable = progDrawable.getDrawable(0);
                // SRC_OVER paints the style color over each layer's own pixels, so the bar colors
                // come from the style rather than the drawable resource.
                backgroundDrawable.setColorFilter(getColorStripped(style._ProgBarBackgroundColor), PorterDuff.Mode.SRC_OVER);
                Drawable currentDrawable = progDrawable.getDrawable(1);
                currentDrawable.setColorFilter(getColorStripped(style._ProgBarColor), PorterDuff.Mode.SRC_OVER);
                // Wrapping layer 1 in a left-anchored horizontal ClipDrawable lets ProgressBar
                // reveal it in proportion to progress over max.
                ClipDrawable clipDrawable = new ClipDrawable(currentDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

                progDrawable.setDrawableByLayerId(progDrawable.getId(0), backgroundDrawable);
                progDrawable.setDrawableByLayerId(progDrawable.getId(1), clipDrawable);
                progBar.setProgressDrawable(progDrawable);

                //Set Progressbar Height
                float totalMarginPerc = 10;
                // The bar block takes 10% of screen height, split 50/5/45 between bar, gap and
                // text. On a 1000-pixel screen that is 50, 5 and 45 pixels, and the same
                // percentages are used as weights.
                float totalMarginH = totalMarginPerc / 100.0f;
                float progBarPerc = 50;
                int progBarHeight = Math.round(Measuredheight * totalMarginH * (progBarPerc / 100.0f));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progBarHeight);
                params.weight = progBarPerc;
                progBar.setLayoutParams(params);

                //Set Middle Margin
                float marginBetweenPerc = 5;
                int marginBetweenH = Math.round(Measuredheight * totalMarginH * (marginBetweenPerc / 100.0f));
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, marginBetweenH);
                params1.weight = marginBetweenPerc;
                progBarBetweenMargin.setLayoutParams(params1);

                //Set ProgBarText
                float progBarTextPerc = 45;
                int progBarTextH = Math.round(Measuredheight * totalMarginH * (progBarTextPerc / 100.0f));
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progBarTextH);
                params2.weight = progBarTextPerc;
                progBarText.setLayoutParams(params2);
                progBarText.setTypeface(typeFace);

            }
        }

        /**
         * true swaps the question panel for the thank-you text, in the title size and question
         * color. false swaps back and cancels the save posted by SaveQuestionnaries. The left
         * button reaches false only while the panel is visible, which happens only after that save
         * has created finishQuestHandler.
         */
        private void displayFinish(boolean f){
            if(f) {
                linearQuest.setVisibility(View.GONE);
                linearFinish.setVisibility(View.VISIBLE);
                finishText.setText("Thank you for your time!");
                finishText.setTextSize(fontsizes.titleFontSize);
                finishText.setTextColor(getColorStripped(style._QuestionColor));
                finishText.setTypeface(typeFace);
            }
            else {
                linearQuest.setVisibility(View.VISIBLE);
                linearFinish.setVisibility(View.GONE);
                finishQuestHandler.removeCallbacks(finishQuestRunnable);
            }
        }

        /**
         * Gives every smiley, star and thumb a height of 12% of screen width with weight 12. Each
         * also gets its unselected image, this activity as touch listener, and its no as tag. The
         * loop empties all three maps, so later users reload them.
         */
        public void initTypeIcons() {

            //Set Smileys
            loadSmileysMap();
            loadRateMap();
            loadThumbMap();

            ArrayList<Iterator> iterators = new ArrayList<>();
            iterators.add(smileysMap.entrySet().iterator());
            iterators.add(rateMap.entrySet().iterator());
            iterators.add(thumbsMap.entrySet().iterator());

            for(Iterator it : iterators) {
                while (it.hasNext()) {
                    Map.Entry<ImageView, TypeIcon> pair = (Map.Entry) it.next();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)(Measuredwidth* 0.12));
                    params.weight = 12;
                    pair.getKey().setLayoutParams(params);
                    pair.getKey().setBackgroundResource(pair.getValue().drawable);
                    pair.getKey().setOnTouchListener(this);
                    pair.getKey().setTag(pair.getValue().no);
                    it.remove(); // avoids a ConcurrentModificationException
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            // register on mouse down
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN is handled, and a disabled view is ignored here.
                if(!v.isEnabled()) return true;

                //Load Icons
                loadSmileysMap();
                // The maps are rebuilt because earlier passes emptied them while iterating.
                loadRateMap();
                loadThumbMap();

                if(questionnaires.get(count)._IsSmiley) {
                    // For smileys and thumbs, the selected image is the same resource as the
                    // unselected one.
                    v.setBackgroundResource(smileysMap.get(v).drawableSelected);
                }

                if(questionnaires.get(count)._IsThumb) {
                    v.setBackgroundResource(thumbsMap.get(v).drawableSelected);
                }

                if(questionnaires.get(count)._IsRate)
                {
                    rate1 = ((ImageView) findViewById(R.id.rate1_askmeact));
                    rate2 = ((ImageView) findViewById(R.id.rate2_askmeact));
                    rate3 = ((ImageView) findViewById(R.id.rate3_askmeact));
                    rate4 = ((ImageView) findViewById(R.id.rate4_askmeact));
                    rate5 = ((ImageView) findViewById(R.id.rate5_askmeact));

                    // A separate map is built because the loop below removes entries from rateMap
                    // as it walks it. rateMapP.get(v) must stay answerable on every step.
                    HashMap<ImageView, TypeIcon> rateMapP = new HashMap<ImageView, TypeIcon>();

                    rateMapP.put(rate1,new TypeIcon(0, R.id.rate1_askmeact,R.drawable.star_empty, R.drawable.star_full));
                    rateMapP.put(rate2,new TypeIcon(1, R.id.rate2_askmeact,R.drawable.star_empty, R.drawable.star_full));
                    rateMapP.put(rate3,new TypeIcon(2, R.id.rate3_askmeact,R.drawable.star_empty, R.drawable.star_full));
                    rateMapP.put(rate4,new TypeIcon(3, R.id.rate4_askmeact,R.drawable.star_empty, R.drawable.star_full));
                    rateMapP.put(rate5,new TypeIcon(4, R.id.rate5_askmeact,R.drawable.star_empty, R.drawable.star_full));



                    Iterator<Map.Entry<ImageView, TypeIcon>> it = rateMap.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry<ImageView, TypeIcon> pair = it.next();
                        // Disabling every star keeps further taps from reaching this listener
                        // until the delayed step enables them again.
                        pair.getKey().setEnabled(false);
                        // Stars up to and including the tapped one are filled: tapping rate3 (no
                        // 2) fills nos 0, 1 and 2. Stars above keep their current image.
                        if(pair.getValue().no <= rateMapP.get(v).no)
                            pair.getKey().setBackgroundResource(rateMapP.get(v).drawableSelected);
                        it.remove(); // avoids a ConcurrentModificationException
                    }
                    // The left button is disabled too, so its listener cannot move count before
                    // the delayed btnRight uses it.
                    btnLeft.setEnabled(false);

                    rateMapP.clear();

                    // The tag is the star's no, used as an index into answers. A rate
                    // questionnaire therefore needs at least five answers in the list for every
                    // star to map to one.
                    questionnaires.get(count).set_AnswerID(answers.get(Integer.parseInt(v.getTag().toString())).get_ID());
                    //Re-enable the stars and move on after a short delay
                    Handler handler = new Handler();
                    Runnable runnable = () -> {
                        loadRateMap();
                        Iterator<Map.Entry<ImageView, TypeIcon>> it1 = rateMap.entrySet().iterator();

                        while (it1.hasNext()) {
                            Map.Entry<ImageView, TypeIcon> pair = it1.next();
                            pair.getKey().setEnabled(true);
                            it1.remove(); // avoids a ConcurrentModificationException
                        }
                        btnLeft.setEnabled(true);

                        btnRight();
                    };
                    // After 1000 ms the stars and left button are enabled again and btnRight moves
                    // on, so the filled stars stay visible for that second.
                    handler.postDelayed(runnable, 1000);
                }
                else {
                    // Smileys and thumbs record the answer and advance at once. By the time the
                    // reset loop below runs, btnRight may have moved count, so the type flags read
                    // there belong to the questionnaire now on screen.
                    questionnaires.get(count).set_AnswerID(answers.get(Integer.parseInt(v.getTag().toString())).get_ID());
                    btnRight();
                    //Select Smileys Drawable
                    LinearLayout.LayoutParams params;
                    ArrayList<Iterator> iterators = new ArrayList<>();
                    if(questionnaires.get(count)._IsSmiley) iterators.add(smileysMap.entrySet().iterator());
                    if(questionnaires.get(count)._IsThumb) iterators.add(thumbsMap.entrySet().iterator());

                    for(Iterator it : iterators) {
                        while (it.hasNext()) {
                            Map.Entry<ImageView, TypeIcon> pair = (Map.Entry) it.next();
                            // The touched icon keeps its image, while every other icon gets fresh
                            // layout params and its unselected image.
                            if (pair.getKey() != v) {
                                params = new LinearLayout.LayoutParams(0, (int) (Measuredwidth * 0.12));
                                params.weight = 12;
                                pair.getKey().setLayoutParams(params);
                                pair.getKey().setBackgroundResource(pair.getValue().drawable);
                            }
                            it.remove(); // avoids a ConcurrentModificationException
                        }
                    }
                }

                // Consuming ACTION_DOWN lets the rest of the gesture reach this listener.
                return true;
            }
            // Return false if you did not handle the touch event
            return false;
        }

        private void clearSmileysSelection()
        {
            // Resets every smiley to its unselected image and standard size before a smiley
            // questionnaire is shown. The rate and thumb versions below do the same for their
            // icons.
            loadSmileysMap();
            Iterator<Map.Entry<ImageView, TypeIcon>> it = smileysMap.entrySet().iterator();
            LinearLayout.LayoutParams params;
            while (it.hasNext()) {
                Map.Entry<ImageView, TypeIcon> pair = it.next();
                params = new LinearLayout.LayoutParams(0,(int) (Measuredwidth*0.12));
                params.weight = 12;
                pair.getKey().setLayoutParams(params);
                pair.getKey().setBackgroundResource(pair.getValue().drawable);
                it.remove();
            }
        }

        private void clearRateSelection(){

            loadRateMap();
            Iterator<Map.Entry<ImageView, TypeIcon>> it = rateMap.entrySet().iterator();
            LinearLayout.LayoutParams params;
            while (it.hasNext()) {
                Map.Entry<ImageView, TypeIcon> pair = it.next();
                params = new LinearLayout.LayoutParams(0,(int) (Measuredwidth*0.12));
                params.weight = 12;
                pair.getKey().setLayoutParams(params);
                pair.getKey().setBackgroundResource(pair.getValue().drawable);
                it.remove();
            }
        }

        private void clearThumbSelection() {
            loadThumbMap();
            Iterator<Map.Entry<ImageView, TypeIcon>> it = thumbsMap.entrySet().iterator();
            LinearLayout.LayoutParams params;
            while (it.hasNext()) {
                Map.Entry<ImageView, TypeIcon> pair = it.next();
                params = new LinearLayout.LayoutParams(0,(int) (Measuredwidth*0.12));
                params.weight = 12;
                pair.getKey().setLayoutParams(params);
                pair.getKey().setBackgroundResource(pair.getValue().drawable);
                it.remove();
            }
        }

        private void loadSmileysMap() {
            smiley5 = ((ImageView) findViewById(R.id.smiley5_askmeact));
            smiley4 = ((ImageView) findViewById(R.id.smiley4_askmeact));
            smiley3 = ((ImageView) findViewById(R.id.smiley3_askmeact));
            smiley2 = ((ImageView) findViewById(R.id.smiley2_askmeact));
            smiley1 = ((ImageView) findViewById(R.id.smiley1_askmeact));
            smileysMap = new HashMap<>();
            // The order is reversed. The view smiley5 has no 4 and shows the image smiley1, and
            // smiley1 has no 0 with the image smiley5, so each view's no picks the answer at that
            // index.
            smileysMap.put(smiley5,new TypeIcon(4, R.id.smiley5_askmeact,R.drawable.smiley1, R.drawable.smiley1));
            smileysMap.put(smiley4,new TypeIcon(3, R.id.smiley4_askmeact,R.drawable.smiley2, R.drawable.smiley2));
            smileysMap.put(smiley3,new TypeIcon(2, R.id.smiley3_askmeact,R.drawable.smiley3, R.drawable.smiley3));
            smileysMap.put(smiley2,new TypeIcon(1, R.id.smiley2_askmeact,R.drawable.smiley4, R.drawable.smiley4));
            smileysMap.put(smiley1,new TypeIcon(0, R.id.smiley1_askmeact,R.drawable.smiley5, R.drawable.smiley5));
        }

        private void loadThumbMap() {
            thumb1 = ((ImageView) findViewById(R.id.thumb1_askmeact));
            thumb2 = ((ImageView) findViewById(R.id.thumb2_askmeact));
            thumbsMap = new HashMap<>();
            // thumb1 has no 0 with the dislike image and thumb2 has no 1 with the like image, so
            // answers at indexes 0 and 1 back them.
            thumbsMap.put(thumb1,new TypeIcon(0, R.id.thumb2_askmeact,R.drawable.dislike, R.drawable.dislike));
            thumbsMap.put(thumb2,new TypeIcon(1, R.id.thumb1_askmeact,R.drawable.like, R.drawable.like));
        }

        private void loadRateMap() {
            rate1 = ((ImageView) findViewById(R.id.rate1_askmeact));
            rate2 = ((ImageView) findViewById(R.id.rate2_askmeact));
            rate3 = ((ImageView) findViewById(R.id.rate3_askmeact));
            rate4 = ((ImageView) findViewById(R.id.rate4_askmeact));
            rate5 = ((ImageView) findViewById(R.id.rate5_askmeact));

            rateMap = new HashMap<>();

            // Stars 1 to 5 have nos 0 to 4 and share the empty and full star images.
            rateMap.put(rate1,new TypeIcon(0, R.id.rate1_askmeact,R.drawable.star_empty, R.drawable.star_full));
            rateMap.put(rate2,new TypeIcon(1, R.id.rate2_askmeact,R.drawable.star_empty, R.drawable.star_full));
            rateMap.put(rate3,new TypeIcon(2, R.id.rate3_askmeact,R.drawable.star_empty, R.drawable.star_full));
            rateMap.put(rate4,new TypeIcon(3, R.id.rate4_askmeact,R.drawable.star_empty, R.drawable.star_full));
            rateMap.put(rate5,new TypeIcon(4, R.id.rate5_askmeact,R.drawable.star_empty, R.drawable.star_full));

        }

        private void performTouch(View view)
        {
            // Builds a single ACTION_UP at the view's origin with no meta state, stamped 100 ms
            // after its down time, and dispatches it straight to the view. No matching ACTION_DOWN
            // is sent.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100;
            int MetaState = 0;
             MotionEvent motionEvent = MotionEvent.obtain( downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, MetaState );
                view.dispatchTouchEvent( motionEvent );
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)   {
            // Back opens the campaign screen instead of finishing this activity. true is returned
            // for every key, so no key reaches the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                GoBack();
            }
            // return true to consume the event and
            // false to pass it to the default handler
            return true;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // The screen is measured again and every size rebuilt for the new dimensions; count,
            // answers and the result store stay as they are.
            MeasureDimensions();
            loadActivity(false);
        }

        public void MeasureDimensions()
        {
            // getSize exists from API 13, and older releases use getWidth and getHeight. Both give
            // the display size in pixels.
            Measuredwidth = 0;
            Measuredheight = 0;
            Point size = new Point();
            WindowManager w = getWindowManager();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                w.getDefaultDisplay().getSize(size);
                Measuredwidth = size.x;
                Measuredheight = size.y;
            }
            else
            {
                Display d = w.getDefaultDisplay();
                Measuredwidth = d.getWidth();
                Measuredheight = d.getHeight();
            }
        }

        private void setAnswersListDis()
        {
            // Builds the answer column for the current answers the same way initQuestLayout does.
            // It then sizes fonts from those answers through initFontSizes instead of using the
            // stored sizes.
            answersGuideLinear.removeAllViews();
            //Necessary variable initializations

            int totalHeightPerc = 55;
            int totalWeightW = 320;
            int ans;
            int marginNo = 6;

            int childCount = answers.size();
            float answerHPerc = (float)(totalWeightW/((childCount*(marginNo-1))-1));
            int spaceHPerc = (int)(answerHPerc/4.0f);
            ans = answers.size();

            //Necessary height adjustment
            int totalHeight = (int)(((float)Measuredheight) * (((float)totalHeightPerc)/100f));

            //Add starting top margin to create Middle Alignment
            int startMarginP = 10;
            int endMarginP = 10;
            float startMargin = (float)(totalHeight * startMarginP)/100;

            View margin = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (startMargin));
            params.weight = startMarginP;
            margin.setLayoutParams(params);
            answersGuideLinear.addView(margin);



            for(int j = 0;j<ans; j++)
            {
                //Create Answer
                TextView answerText = new TextView(this);
                answerText.setText(answers.get(j)._Answer);
                answerText.setTag(answers.get(j).get_ID());
                answerText.setTextColor(getColorStripped(style._AnswerColor));
                answerText.setGravity(Gravity.CENTER_VERTICAL);
                answerText.setTypeface(typeFace);
                answerText.setOnClickListener(view -> {
                    view.setBackgroundColor(getColorStripped(style._AnswerBackgroundColor));
                    questionnaires.get(count).set_AnswerID((String) view.getTag());
                    btnRight();
                    //de-select all
                    for(int i = 0; i<answersGuideLinear.getChildCount(); i++)
                    {
                        View viz = answersGuideLinear.getChildAt(i);
                        if(viz instanceof TextView && viz != view)
                        {
                            ((TextView)viz).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                });

                //Calculate Answer Height
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(((totalHeight*answerHPerc)/100.0f)));
                params1.weight = answerHPerc;
                //Add relative views
                answerText.setLayoutParams(params1);

                answersGuideLinear.addView(answerText);

                //Don't add last answer a margin under
                    if(j<ans-1)
                    {
                        View margin1 = new View(this);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight * spaceHPerc / 100);
                        params2.weight = spaceHPerc;
                        margin1.setLayoutParams(params2);
                        answersGuideLinear.addView(margin1);
                    }

            }

            //Add ending bottom margin to create Middle Alignment
            float endMargin = (float)(totalHeight * endMarginP)/100;
            View margin1 = new View(this);
            LinearLayout.LayoutParams params1m = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (endMargin));
            params1m.weight = endMarginP;
            margin1.setLayoutParams(params1m);
            answersGuideLinear.addView(margin1);


            //Find Fonts and Sizes
            initFontSizes(totalHeight,answerHPerc);
        }

        private void setAnswersList()
        {
            //Clear answers layout
            answersGuideLinear.removeAllViews();
            // Rows are rebuilt for the current answers without a font search. The stored sizes
            // from setFontSizes are applied instead, so every text questionnaire uses the same
            // sizes.
            initQuestLayout(answers,false);

            questTitle.setTypeface(typeFace);
            questTitle.setTextSize(fontsizes.titleFontSize);
            progBarText.setTextSize(fontsizes.progBarTextFontSize);

            if(answers.size() > 0) {
                int childCount2 = answersGuideLinear.getChildCount();
                for (int i = 0; i <= childCount2; i++) {
                    View v = answersGuideLinear.getChildAt(i);
                    if (v instanceof TextView) {
                        TextView t = (TextView) v;
                        t.setTextSize(fontsizes.answerFontSize);
                    }
                }
            }
        }

        private void initFontSizes(int totalHeight, float answerHPerc)
        {
            //Check if we have only Rates
            boolean rates = true;
            // Follows the same plan as findFontSizes with three differences: the longest answer is
            // searched among the current answers, the title is always shrunk to two lines, and
            // nothing is stored in fontsizes.
            for (Questionnaire i : questionnaires)
            {
                if(!i._IsRate && !i._IsSmiley && !i._IsThumb)
                {rates = false;
                    break;
                }
            }
            //If no rates or smileys
            if(!rates) {
                if (answers.size() > 0) {
                    //Find the longest possible answer based on the string length
                    String longest = answers.get(0)._Answer;
                    int len = 0;
                    // The first of several equally long answers wins: lengths 8, 12 and 12 pick
                    // the second answer.
                    for (int i = 0; i < answers.size(); i++) {
                        if (answers.get(i)._Answer.length() > len) {
                            len = answers.get(i)._Answer.length();
                            longest = answers.get(i)._Answer;
                        }
                    }

                    //Find View for appropriate test
                    TextView longestT = null;
                    int childCount = answersGuideLinear.getChildCount();
                    for (int i = 0; i <= childCount; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            if (t.getText().equals(longest)) longestT = t;
                        }
                    }
                    int widthTest = (int) (Measuredwidth * 0.7f);
                    //Necessary height adjustment
                    int heightTest = (int) (totalHeight * answerHPerc / 100.0f);
                    //Find Fontsize for highest longest answer
                    int startFont = resizeTextUp(longestT, widthTest, heightTest, 2);
                    //Assign it to all Texts
                    int childCount2 = answersGuideLinear.getChildCount();
                    for (int i = 0; i <= childCount2; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            t.setTextSize(startFont);
                        }
                    }

                    //Find FS For Title
                    int startFontTitle = (int) (startFont / 0.7f);
                    questTitle.setTypeface(typeFace);
                    questTitle.setTextSize(startFontTitle);
                    int widthTest5 = (int) (Measuredwidth * 0.9f);
                    int heightTest5 = (int) (Measuredheight * 0.15f);
                    startFontTitle = resizeTextDown2Lines(questTitle, widthTest5, heightTest5, startFontTitle);
                    //Find FS For Answers
                    int startFontTitle1 = 0;
                    int childCount3 = answersGuideLinear.getChildCount();
                    for (int i = 0; i <= childCount3; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            if (t.getText().equals(longest)) {
                                int widthTest3 = (int) (Measuredwidth * 0.7f);
                                int startFontTitle2 = (int) (startFontTitle * 0.8f);
                                startFontTitle1 = resizeTextDown(t, widthTest3, heightTest, startFontTitle2);
                            }
                        }
                    }
                    //Assign it to all Texts
                    int childCount4 = answersGuideLinear.getChildCount();
                    for (int i = 0; i <= childCount4; i++) {
                        View v = answersGuideLinear.getChildAt(i);
                        if (v instanceof TextView) {
                            TextView t = (TextView) v;
                            t.setTextSize(startFontTitle1);
                        }
                    }
                    progBarText.setTextSize((int) (startFontTitle * 0.5f));
                }
            }
            else{ //If rates or smileys exist
                questTitle.setTypeface(typeFace);
                // With icons only, the title grows from 2 until two lines fill 15% of screen
                // height, and resizeTextUp2Lines then takes 6 off. The progress text is half of
                // that result.
                questTitle.setTextSize(2);
                int widthTest2 = (int) (Measuredwidth * 0.9f);
                int heightTest2 = (int) (Measuredheight * 0.15f);
                int q = resizeTextUp2Lines(questTitle, widthTest2, heightTest2, 2);
                progBarText.setTextSize((int) (q * 0.5f));
            }
        }

        private void displayCurrentNo() {
            // Skipped for a single questionnaire. The number shown is the questionnaire's _No plus
            // one, not count, so _No must hold an integer. _No 2 of 5 gives 3/5, with the 3 in the
            // bar color and /5 in the question color, and sets the bar to 3.
            if (questionnaires.size() != 1) {
                int no = Integer.parseInt(questionnaires.get(count)._No) + 1;
                int max = questionnaires.size();
                Spannable word = new SpannableString(Integer.toString(no));
                Spannable word2 = new SpannableString("/" + max);

                word.setSpan(new ForegroundColorSpan(getColorStripped(style._ProgBarColor)), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                progBarText.setText(word);

                word2.setSpan(new ForegroundColorSpan(getColorStripped(style._QuestionColor)), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // progBar's max is set only in loadActivity, to the number of questionnaires.
                progBar.setProgress(no);
                progBarText.append(word2);

            }

        }

    /**
     * Wraps text in an HTML font tag whose color attribute is the int written in decimal, so
     * opaque black becomes -16777216. The result is parsed with Html.fromHtml.
     */
    public static Spanned getColoredSpanned(String text, int color) {
        String input = "<font color='" + color + "'>" + text + "</font>";
        return Html.fromHtml(input);
    }


        private void CheckLanguages()
        {
            // question and answers are refilled for the current count. With more than one
            // question, only entries in usersLanguage are kept and question becomes the first
            // match. If none match, question keeps the previous questionnaire's value and answers
            // ends empty. With a single question, it is used as is and every answer is copied,
            // whatever its language.
            questions.clear();
            answers.clear();

            //Load Questions per Languages
            if (questionnaires.get(count)._Questions.size() > 1) {
                for (Question question : questionnaires.get(count)._Questions) {
                    if (question._Language.equals(usersLanguage)) {
                        questions.add(question);
                        this.question = questions.get(0);
                    }
                }

                for (Answer answer : questionnaires.get(count)._Answers) {
                    if (answer._Language.equals(usersLanguage)) {
                        answers.add(answer);
                    }
                }

            } else {
                question = questionnaires.get(count)._Questions.get(0);
                answers = new ArrayList<>(questionnaires.get(count)._Answers);
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.questionnarie_activity_m, menu);
            return true;
        }

        private void ChangeQuestionnarie(){

                // Redraws the screen for the new count in order: language lookup, number display,
                // title text, then exactly one container. Each icon type first gets the stored
                // title size and is cleared of the previous selection.
                CheckLanguages();

                if (count <= questionnaires.size()) {
                    if (questionnaires.size() != 1) displayCurrentNo();

                        questTitle.setTypeface(typeFace);
                        questTitle.setText(question._Question);

                        smileysLinear.setVisibility(View.GONE);
                        answersLinear.setVisibility(View.GONE);
                        rateLinear.setVisibility(View.GONE);
                        thumbLinear.setVisibility(View.GONE);

                        if (questionnaires.get(count)._IsSmiley) {
                            initTitleFontSize();
                            clearSmileysSelection();
                            smileysLinear.setVisibility(View.VISIBLE);
                        }
                        else if(questionnaires.get(count)._IsRate) {
                            initTitleFontSize();
                            clearRateSelection();
                            rateLinear.setVisibility(View.VISIBLE);
                        }
                        else if(questionnaires.get(count)._IsThumb) {
                            initTitleFontSize();
                            clearThumbSelection();
                            thumbLinear.setVisibility(View.VISIBLE);
                        }
                        else {
                            //Clear old selected checks
                            setAnswersList();
                            smileysLinear.setVisibility(View.GONE);
                            answersLinear.setVisibility(View.VISIBLE);
                        }

                }
        }

        private void setEnabledBtn(boolean enabled, ImageView btn,int res)
        {
            // Sets the clickable and enabled states together and swaps the background, so a
            // disabled button can show its own image.
            btn.setClickable(enabled);
            btn.setEnabled(enabled);
            btn.setBackgroundResource(res);
        }


        /*********************************************************************************************
         *                      QUESTIONNARIES
         *********************************************************************************************/

        private void SetupQuestResult()
        {
            // When QuestResultJson.txt exists, the store resumes from it, and records read from
            // the file stay in the list later handed to the result table. Otherwise the store
            // starts empty.
            if(PmHelper.FileExist("QuestResultJson.txt",getApplicationContext()))
            {
                _questResultJson = QuestResultJson.ReadJson(getApplicationContext());
            }
            else{
                _questResultJson = new QuestResultJson();
            }
        }

        private void SaveQuestionnaries(){

            //Create each questionnaire as a Quest Result and save it
            for (Questionnaire qs : questionnaires) {
                // One record is built per questionnaire, each with a random UUID and the local
                // date and hour read at save time.
                QuestResult result = new QuestResult();
                result._ID = UUID.randomUUID().toString();
                result._QuestionnarieID = qs.get_ID();
                result._AnswerID = qs.get_AnswerID();
                result._BranchID = MyApplication.getPmUser()._BranchID;
                result._DeviceID = MyApplication.getDevice()._ID;
                result._FreeComment = "";

                //Fill Date
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                result._Year = String.valueOf(year);
                // Calendar.MONTH starts at 0, so one is added and March gives 3.
                int month = c.get(Calendar.MONTH) + 1;
                result._Month = String.valueOf(month);
                int day = c.get(Calendar.DATE);
                result._Day = String.valueOf(day);
                // HOUR_OF_DAY is the 0 to 23 clock.
                result._Hours = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                //Leave gender and age as unrecognized
                result._Gender = "Unrecognized";
                result._Age = "Unrecognized";
                // Records are only appended in memory here; the table write happens in the delayed
                // step.
                _questResultJson._QuestResults.add(result);
            }
            //Done
            displayFinish(true);

            // The Handler binds to the calling thread's looper, which is the main thread here
            // since this runs from a tap. After 5000 ms the whole list goes to QuestResultTable
            // and the campaign screen opens, unless the left button cancels the step first.
            finishQuestHandler = new Handler();
            finishQuestRunnable = () -> {
                QuestResultTable.addQuestResultList(_questResultJson._QuestResults);
                GoBack();
            };
            // runOnUiThread runs the post at once when the call is already on the main thread.
            AskMeActivity.this.runOnUiThread(() -> finishQuestHandler.postDelayed(finishQuestRunnable, 5000));
        }

    private void GoBack(){
        try {
            // CLEAR_TOP closes any activities above an existing CampaignActivity in its task. This
            // method never calls finish itself, and any exception from starting is caught and
            // logged with an empty tag and message.
            Intent detailIntent = new Intent(getApplicationContext(), CampaignActivity.class);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(detailIntent);
        } catch (Exception e) {
            Log.d("", "");
        }
    }

    private boolean CheckIfNotSelected()
    {
        // Returns true and shows a prompt when no answer id is set. The dialog's window attributes
        // are changed after show and written back, placing it at the top of the screen with a
        // 1-pixel offset.
        if(questionnaires.get(count).get_AnswerID() == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Please select an answer");

            builder.setNegativeButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

            wmlp.gravity = Gravity.TOP;
            wmlp.y = 1;   //y position
            wmlp.verticalMargin = 0.00f;
            alertDialog.getWindow().setAttributes(wmlp);

            return true;
        }
        else return  false;
    }

    private int resizeTextUp(TextView tv, int availableSpaceWidth, int availableHeight, int startFontSize) {
        // The startFontSize argument is overwritten with 2, so growth always starts at 2.
        startFontSize = 2;
        tv.setTextSize(startFontSize);
        tv.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = tv.getMeasuredHeight();
        int width = tv.getMeasuredWidth();
        // Each step adds 1 and measures again. The loop ends at the first size whose height or
        // width reaches its bound, and that size is applied and returned.
        while (height < availableHeight && width < availableSpaceWidth) {
            startFontSize++;
            tv.setTextSize(startFontSize);
            tv.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            height = tv.getMeasuredHeight();
            width = tv.getMeasuredWidth();
        }
        tv.setTextSize(startFontSize);
        return startFontSize;
    }

    private int resizeTextUp2Lines(TextView tv, int availableSpaceWidth, int availableHeight, int startFontSize) {
        startFontSize = 2;
        tv.setTextSize(startFontSize);
        tv.measure(0, 0);
        int height = tv.getMeasuredHeight();
        // Grows from 2 while two line heights stay below availableHeight and the measured height
        // is at most 2.5 times it; then 6 is taken off. A stop at 40 applies and returns 34.
        while (tv.getLineHeight() * 2 < availableHeight && height <= 2.5 * availableHeight) {
            startFontSize++;
            tv.setTextSize(startFontSize);
            tv.measure(0, 0);
            tv.invalidate();
            height = tv.getMeasuredHeight();
        }
        startFontSize = startFontSize - 6;
        tv.setTextSize(startFontSize);
        return startFontSize;
    }

    private int resizeTextDown(TextView tv,int availableSpaceWidth, int availableSpaceHeight, int startFontSize ) {
        tv.setTextSize(startFontSize);
        tv.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = tv.getMeasuredHeight();
        int width = tv.getMeasuredWidth();
        // Shrinks by 1 from startFontSize until both measured height and width fit. A start of 33
        // that already fits returns 33 at once.
        while ((height > availableSpaceHeight) ||( width > availableSpaceWidth)) {
            startFontSize--;
            tv.setTextSize(startFontSize);
            tv.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            height = tv.getMeasuredHeight();
            width = tv.getMeasuredWidth();
        }
        tv.setTextSize(startFontSize);

        return startFontSize;
    }

    private int getLineCount(TextView tv, CharSequence text,
                             float textSize, float textWidth) {
        // Returns the pixel height of a StaticLayout of text wrapped at textWidth, drawn with the
        // view's paint. textSize is taken as pixels, since applyDimension with COMPLEX_UNIT_PX
        // returns the value unchanged. A null context falls back to system resources.
        Context context = tv.getContext();
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        TextPaint paint = new TextPaint();
        paint.set(tv.getPaint());
        paint.setTextSize(textSize);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));
        return new StaticLayout(text, paint, (int) textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight();
    }

    private int resizeTextDown2Lines(TextView tv, int availableSpaceWidth, int availableHeight, int startFontSize) {
        // Shrinks the title from startFontSize until two line heights fit within availableHeight.
        tv.setTextSize(startFontSize);
        tv.measure(0, 0);
        CharSequence text = tv.getText();
        getLineCount(tv,text,startFontSize,availableSpaceWidth);
        int width = tv.getWidth();
        // Only the line-height condition changes between iterations, since measuring does not
        // alter the laid-out width. The loop stops at the first size whose two lines fit, and the
        // method returns that size, so a first fit at 18 returns 18.
        while (tv.getLineHeight() * 2 > availableHeight && width <= availableSpaceWidth) {
            startFontSize--;
            tv.setTextSize(startFontSize);
            tv.measure(0, 0);
            getLineCount(tv,tv.getText(),startFontSize,availableSpaceWidth);
            width = tv.getWidth();
        }
        tv.setTextSize(startFontSize);
        return startFontSize;
    }


    /******************************************
     *              Async
     ******************************************/
    private static class onPuseAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // Unless the Mode preference is Unlocked, the lock controller is started with the
            // activity that getInst returns. The in-survey flag is then cleared either way.
            if(!Prefs.getString("Mode","").equals("Unlocked")) ProductMeService.lockDeviceController.startLock(AskMeActivity.getInst(),null);
            Prefs.setPref(PDec.IN_ASKME,false);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
