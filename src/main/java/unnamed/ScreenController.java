/*
 * Builds the forms and commands of the score upload flow and routes their commands between
 * screens. Every field is static, so ScoreSender can switch screens through the static show
 * methods. For that reason the constructor, which sets display and adds the form texts, must run
 * before any show method or send. The score form offers Buy, which leads to a confirm form whose
 * own Buy starts ScoreSender. Back returns to the saved previous screen, except that from the
 * confirm and notice forms it goes to the score form.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

/**
 * Screen controller for the score upload and purchase forms.
 */
public final class ScreenController implements CommandListener {

    public static Command cmdBack;
    public static Command cmdReturn;
    public static Command cmdExit;
    public static Command cmdBuy;
    public static Display display = null;
    public static Form failedForm = new Form(" ");
    public static Form noScoreForm = new Form(" ");
    public static Form noticeForm = new Form("");
    public static Form emptyForm = new Form("");
    public static Form buyForm = new Form("");
    public static Form sentForm = new Form(" ");
    public static Form scoreForm = new Form("");
    public static Displayable previous = null;
    public static ScoreSender scoreSender = null;

    static {
        // Fonts are created up front; the results are not kept.
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
    }

    /**
     * Each construction appends the form texts and commands again, because the forms are shared
     * static objects.
     */
    public ScreenController(Display display, ScoreSender scoreSender, Displayable previous) {
        ScreenController.display = display;
        ScreenController.scoreSender = scoreSender;
        setPrevious(previous);
        initCommands();
    }

    /** Remembers the screen to return to. */
    private static void setPrevious(Displayable previous) {
        ScreenController.previous = previous;
    }

    /** Reloads the stored scores, refreshes the score form and returns the upload score. */
    public static int refreshResult() {
        ScoreSender.loadUpScore();
        ScoreSender.loadPlayScore();
        // With an upload score of 0 the form keeps its earlier content, and showResult shows
        // noScoreForm instead.
        if (ScoreSender.upScore != 0) {
            scoreForm.deleteAll();
            scoreForm.append(Texts.texts[10] + ScoreSender.upScore + "\n");
            scoreForm.append(Texts.texts[11]);
            scoreForm.append(Texts.texts[25]);
            scoreForm.append(Texts.texts[20]);
        }
        return ScoreSender.upScore;
    }

    public static void showFailedForm() {
        display.setCurrent(failedForm);
    }

    private static void showNoScoreForm() {
        display.setCurrent(noScoreForm);
    }

    public static void showSentForm() {
        display.setCurrent(sentForm);
    }

    /**
     * Scores are reloaded first, so the choice between the two forms reflects what run last
     * stored.
     */
    public static void showResult() {
        if (refreshResult() == 0) {
            showNoScoreForm();
        } else {
            display.setCurrent(scoreForm);
        }
    }

    /**
     * Commands and forms are matched by identity, which is why the commands are kept in static
     * fields built once in initCommands.
     */
    public final void commandAction(Command command, Displayable currentDisplay) {
        System.out.println("command");
        if (command == cmdBack) {
            if (currentDisplay != buyForm && currentDisplay != noticeForm) {
                display.setCurrent(previous);
            } else {
                display.setCurrent(scoreForm);
            }
        } else if (command == cmdBuy) {
            // Buy on the score form only moves to the confirm form; only Buy on the confirm form
            // starts the send.
            if (currentDisplay != buyForm) {
                display.setCurrent(buyForm);
            } else {
                scoreSender.startSend();
            }
        } else if (command == cmdReturn) {
            display.setCurrent(previous);
        } else if (command == cmdExit) {
            // Calls notifyDestroyed on the shared SmsFeeApi object, which is set only when a
            // ScoreSender is constructed.
            ScoreSender.cvobj.notifyDestroyed();
        }
    }

    private void initCommands() {
        cmdBack = new Command(Texts.texts[2], Command.BACK, 0);
        cmdBuy = new Command(Texts.texts[3], Command.OK, 0);
        cmdReturn = new Command(Texts.texts[23], Command.BACK, 0);
        cmdExit = new Command(Texts.texts[8], Command.EXIT, 0);

        failedForm.append(Texts.texts[13]);
        failedForm.addCommand(cmdBack);
        failedForm.setCommandListener(this);

        sentForm.append(Texts.texts[12]);
        sentForm.addCommand(cmdBack);
        sentForm.setCommandListener(this);

        // The confirm text is fixed once, when the form is built.
        buyForm.append(Texts.texts[17] + SmsFeeApi.a(0) + Texts.texts[28]);
        buyForm.addCommand(cmdBuy);
        buyForm.addCommand(cmdBack);
        buyForm.setCommandListener(this);

        // This form gets the listener but no commands here.
        emptyForm.setCommandListener(this);

        noScoreForm.append(Texts.texts[15]);
        noScoreForm.addCommand(cmdBack);
        noScoreForm.setCommandListener(this);

        noticeForm.append(Texts.texts[27]);
        noticeForm.addCommand(cmdBack);
        noticeForm.setCommandListener(this);

        // The body of the score form is filled by refreshResult; only its commands are set here.
        scoreForm.addCommand(cmdBack);
        scoreForm.addCommand(cmdBuy);
        scoreForm.setCommandListener(this);
    }
}
