/*
 * Finds the sales note dialog's editor and three buttons in the given source and stores them in
 * the fragment's fields. Each button's click is bound to its handler: commit, commit-one or
 * cancel. reset clears every field that inject set.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class SalesNoteDialogFragment$$ViewInjector
{
    public static void inject
        (ButterKnife.Finder finder, final SalesNoteDialogFragment target, Object source)
    {
        View view;
        // Each lookup is required, so a missing view fails with the quoted field description
        // instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.sales_note_value,
            "field 'noteEditor'");
        target.noteEditor = (EditText)view;
        view = finder.findRequiredView(source, R.id.sales_note_commit,
            "field 'commitButton' and method 'onCommit'");
        target.commitButton = (Button)view;
        // The listener captures target, so clicks always reach the fragment that was passed to
        // inject.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                target.onCommit(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.sales_note_commitOne,
            "field 'commitOneButton' and method 'onCommitOne'");
        target.commitOneButton = (Button)view;
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                target.onCommitOne(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.sales_note_cancel,
            "field 'cancelButton' and method 'onCancel'");
        target.cancelButton = (Button)view;
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                target.onCancel(clickedView);
            }
        });
    }
    
    public static void reset(SalesNoteDialogFragment target)
    {
        // Clears the view references so the fragment no longer holds views from a dialog that is
        // gone.
        target.noteEditor = null;
        target.commitButton = null;
        target.commitOneButton = null;
        target.cancelButton = null;
    }
}
