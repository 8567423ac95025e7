/*
 * Dialog for creating or editing one appointment question, with fields for the question text and
 * its answer. newInstance puts the question and the listener into the arguments Bundle, and
 * onCreate reads them back. onCreateDialog then finds the views, binds the question and builds an
 * alert dialog. Its OK button copies both fields into the question and hands it to the listener,
 * while Cancel closes the dialog without changes.
 */
package com.obreno.apps.pregnancy.view.organizer;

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
import android.widget.TextView;

import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.view.BaseDialogFragment;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;

public class AppointmentQuestionEditDialog extends BaseDialogFragment {

    private transient TextView answerTextView;
    private transient EditText questionEditText;
    private transient EditText answerEditText;

	private TodoItem question;
	private QuestionSaveListener listener;

	private void bindQuestion() {
		if (question == null) {
			question = new TodoItem();
            answerEditText.setVisibility(EditText.INVISIBLE);
			answerTextView.setVisibility(TextView.INVISIBLE);
		}

		questionEditText.setText(question.getTodo());
		answerEditText.setText(question.getNotes());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			listener = (QuestionSaveListener)getArguments().getSerializable("listener");
			question = (TodoItem) getArguments().getSerializable("question");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getHostActivity();

		LayoutInflater inflater = activity.getLayoutInflater();
		View body = inflater.inflate(R.layout.dialog_appointment_question_edit, null);

		initViews(body);
		
		// The title is chosen before bindQuestion runs, because bindQuestion replaces a null
		// question with a new item; in the other order, every dialog would be titled as an edit.
		int titleId = question == null 
						? R.string.organizer_todo_nav_title_new_mdvisit_question 
						: R.string.organizer_todo_nav_title_edit_mdvisit_question;
		
		bindQuestion();
		
		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(titleId)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A null Editable stores null in the question instead of text; the same rule
					// applies to the notes below.
					Editable todo = questionEditText.getText();
					if (todo != null) {
						question.setTodo(todo.toString());
					} else {
						question.setTodo(null);
					}
					
					Editable notes = answerEditText.getText();
					if (notes != null) {
						question.setNotes(notes.toString());
					} else {
						question.setNotes(null);
					}
					
					listener.onQuestionSaved(question);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setView(body)
			.create();

		return dialog;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The listener is set only in onCreate, from the arguments, so after detaching the dialog
		// holds no reference to it.
		listener = null;
	}
	
	/**
	 * The listener goes into the Bundle as a Serializable, which is why QuestionSaveListener
	 * extends Serializable; a null question opens the dialog in new-question mode.
	 */
	public static DialogFragment newInstance(QuestionSaveListener listener, TodoItem question) {
		AppointmentQuestionEditDialog fragment = new AppointmentQuestionEditDialog();
		Bundle args = new Bundle();
		args.putSerializable("listener", listener);
		args.putSerializable("question", question);
		fragment.setArguments(args);

		return fragment;
	}
	
	private void initViews(View view) {
		answerTextView = (TextView)view.findViewById(R.id.answer_text_view);
		questionEditText = (EditText)view.findViewById(R.id.question_edit_text);
		answerEditText = (EditText)view.findViewById(R.id.answer_edit_text);
		
		// Show the soft keyboard once the question field gains focus.
		questionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}
	
	public interface QuestionSaveListener extends Serializable {
		public void onQuestionSaved(TodoItem question);
	}
}
