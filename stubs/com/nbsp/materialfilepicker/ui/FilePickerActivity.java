// Stand-in for the file picker library's FilePickerActivity (com.nbsp.materialfilepicker is not
// served here): lists the files of external storage, opens a folder when tapped, and returns a
// tapped file's absolute path as the extra "result_file_path" with RESULT_OK.
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilePickerActivity extends Activity {
    private ListView list;
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                show(file);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("result_file_path", file.getAbsolutePath()));
                finish();
            }
        });
        setContentView(list);
        // Extras of the starting intent, such as a start path or filter, are ignored in this stub,
        // unlike the library's picker, which reads them.
        show(Environment.getExternalStorageDirectory());
    }

    /** Lists a folder: its parent first (below the storage root), then folders, then files, by name. */
    private void show(File folder) {
        File[] listed = folder.listFiles();
        files.clear();
        if (listed != null) {
            files.addAll(Arrays.asList(listed));
        }
        Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        File parent = folder.getParentFile();
        if (parent != null && !folder.equals(Environment.getExternalStorageDirectory())) {
            files.add(0, parent);
            names.add(0, "..");
        }
        setTitle(folder.getAbsolutePath());
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
