/*
 * Displays one saved creation, rendered from the id in the launching intent, under a title naming
 * the current chef. Each button tap plays a sound and logs a Flurry event before onClick
 * dispatches it. Eat hands the id to EatActivity and closes, save asks for a file name and writes
 * the shown bitmap, and trash confirms before deleting. Flurry sessions open in onStart and close
 * in onStop.
 */
package com.priridex.android.myplaychef.creations;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.utils.font.Gothic;
import com.priridex.utils.screen.FullScreenActivity;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.obdarix.util.gui.AlertDialogs;

/**
 * Shows one creation and its chef, with eat, save as a picture and trash. Back opens the
 * creations grid when the "back_force_creations" extra is set, else just closes.
 */
public class ViewCreationActivity extends FullScreenActivity implements View.OnClickListener {
    long creation_id = -1;

    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation);

        // Stays -1 when the intent carries no id; the value is passed on as given to render, eat
        // and trash.
        creation_id = getIntent().getLongExtra(Creation.EXTRA_ID, -1);

        // The grid lists only the current chef's creations, and done saves them for that chef.
        final TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(Gothic.getTypeface(this));
        title.setText(getString(R.string.created_by, DBHelper.get().user_name()));

        // Kept in a field so save_picture writes exactly the image on screen.
        bitmap = Creation.renderFinal(this, creation_id);
        ((ImageView) findViewById(R.id.creation)).setImageBitmap(bitmap);

        // doors has no case in onClick, so it reaches the default branch and onBack.
        for (int id : new int[] { R.id.doors, R.id.eat, R.id.save, R.id.trash })
            findViewById(id).setOnClickListener(this);
    }

    public void onClick(View v) {
        Sounds.play(Sounds.BUTTON_SOUND);
        Map<String, String> parameters = new HashMap<String, String>();
        // Example: tapping the view with id save logs button_tapped = "view creation save".
        parameters.put("button_tapped", "view creation " + getResources().getResourceEntryName(v.getId()));
        FlurryAgent.onEvent("User Creations", parameters);

        switch (v.getId()) {
        case R.id.eat:
            startActivity(new Intent(this, EatActivity.class).putExtra(Creation.EXTRA_ID, creation_id));
            // Eating may delete the creation, so this screen does not wait under the eat screen.
            finish();
            break;
        case R.id.save:
            onSave();
            break;
        case R.id.trash:
            onTrash();
            break;
        default:
            onBack();
            break;
        }
    }

    void onSave() {
        // Checked before asking for a name, so the user is not prompted for a file that cannot be
        // written.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AlertDialogs.createAlert(this, getString(R.string.external_storage_not_mounted_title),
                    android.R.drawable.ic_dialog_alert, getString(R.string.external_storage_not_mounted_text),
                    getString(R.string.ok), on_no, null, null, on_cancel, true).show();
            return;
        }
        AlertDialogs.createEditDialog(this, getString(R.string.enter_image_name), null, null,
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is used as typed for the file name.
                        save_picture(AlertDialogs.get_text(dialog, R.id.text_input));
                    }
                }, getString(android.R.string.cancel), on_no, on_cancel, 0, 0, null,
                R.layout.edit_dialog_view, R.id.text_input).show();
    }

    /**
     * Writes the shown picture as name.png into the shared pictures folder.
     */
    void save_picture(String name) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try {
            // Example: the name dinner writes dinner.png in the pictures folder, and an existing
            // file of that name is overwritten. Any IOException, including one from a folder
            // mkdirs could not make, is only printed, so the user sees no message.
            final OutputStream out = new FileOutputStream(new File(dir, name + ".png"));
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void onTrash() {
        AlertDialogs.createAlert(this, getString(R.string.trash), android.R.drawable.ic_dialog_alert,
                getString(R.string.trash_prompt), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion happens only on yes; the screen then leaves through onBack, so
                        // with back_force_creations set the grid opens after the creation is gone.
                        Creation.trash(ViewCreationActivity.this, creation_id);
                        onBack();
                    }
                }, getString(R.string.no), on_no, on_cancel, true).show();
    }

    @Override
    protected void onBack() {
        if (getIntent().getBooleanExtra("back_force_creations", false))
            startActivity(new Intent(this, CreationsActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        // The session opened here is ended in onStop, so the pair brackets each visible period of
        // the screen.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        FlurryAgent.onPageView();
        super.onResume();
    }
}
