package com.obreno.apps.pregnancy.view.organizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.view.BaseDialogFragment;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;

/**
 * Edits a To Do object as a result of an organizer list fragment click.
 */
public class TodoEditDialog extends BaseDialogFragment {
  /**
   * Note editor.
   */
  private transient EditText editText;

  /**
   * The to do that will be updated upon OK.
   */
  private TodoItem todo;

  /**
   * Callback to fire when OK clicked.
   */
  private OnTodoSavedListener listener;

  /**
   * Title of the dialog window.
   */
  private String title;

  /**
   * Creates the to do if needed and shows its text in the editor.
   */
  private void populateEditText() {
    // A null to do means a new item. It is created here so that OK can always set its text.
    if (todo == null) {
      todo = new TodoItem();
    }
    editText.setText(todo.getTodo());
  }

  /**
   * Reads the listener, to do and title from the fragment arguments.
   */
  @Override
  public void onCreate(final Bundle bundle) {
    super.onCreate(bundle);
    // Without arguments, the listener, to do and title all stay null.
    if (getArguments() != null) {
      listener = (OnTodoSavedListener) getArguments()
          .getSerializable("listener");
      todo = (TodoItem) getArguments().getSerializable("todo");
      title = getArguments().getString("title");
    }
  }

  /**
   * Builds the edit dialog.
   */
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Activity activity = getHostActivity();
    final LayoutInflater inflater = activity.getLayoutInflater();
    @SuppressLint("InflateParams")
    final View view = inflater.inflate(R.layout.dialog_todo_edit, null);
    this.setupEditText(view);
    String newTitle = title;
    if (todo == null && title == null) {
      newTitle = getString(R.string.organizer_todo_nav_title_new_todo);
    }
    populateEditText();
    final AlertDialog dialog =
        new AlertDialog.Builder(activity).setTitle(newTitle)
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface arg0,
              final int arg1) {
            final Editable editable = editText.getText();
            // A null Editable stores null as the to do text.
            if (editable != null) {
              todo.setTodo(editable.toString());
            } else {
              todo.setTodo(null);
            }
            // Storing the item is left to the listener.
            listener.onTodoSaved(todo);
          }
        }).setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog1,
              final int paramInt) {
            // Just cancel
          }
        }).setView(view).create();
    return dialog;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }

  /**
   * Creates a new dialog with the listener, to do and title as arguments.
   * @param listener
   *        listener fired when OK is clicked
   * @param todo
   *        to do that will be edited in this dialog
   * @param title
   *        title for the dialog window.
   */
  public static DialogFragment newInstance(
      final OnTodoSavedListener listener, final TodoItem todo,
      final String title) {
    final DialogFragment fragment = new TodoEditDialog();
    final Bundle bundle = new Bundle();
    // The listener must be Serializable to be placed in the arguments, which is why
    // OnTodoSavedListener extends Serializable.
    bundle.putSerializable("listener", listener);
    bundle.putSerializable("todo", todo);
    bundle.putSerializable("title", title);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Setup edit textView and formatting.
   * @param view
   *        layout view to extract elements from
   */
  private void setupEditText(final View view) {
    editText = (EditText) view.findViewById(R.id.question_edit_text);
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(final View view, final boolean hasFocus) {
        // Once the editor gains focus, the soft keyboard is kept visible.
        if (hasFocus) {
          getDialog().getWindow()
              .setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      }
    });
  }

  /**
   * Callback for users of this dialog.
   */
  public interface OnTodoSavedListener extends Serializable {
    /**
     * Fires after saving changes to the to do list.
     * @param todo
     *        item to modify
     */
    void onTodoSaved(TodoItem todo);
  }
}
