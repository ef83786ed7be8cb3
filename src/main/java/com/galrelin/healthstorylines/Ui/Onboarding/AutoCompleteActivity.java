/*
 * Base screen where the user types a query and picks one suggestion, which is returned to the
 * caller as a Serializable under RESULT_EXTRA_SELECTED before the activity finishes. Subclasses
 * supply the adapter's Delegate, which handles row layout, binding and fetching, and the text
 * shown when nothing matches. Each edit runs the adapter's filter. A progress bar shows while an
 * uncached query is pending, and a data-set observer hides it once results for the text now in the
 * field are published, then decides whether to show the empty view. The SpiceManager is started in
 * onStart and told to stop in onStop.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.R;

import java.io.Serializable;

public abstract class AutoCompleteActivity extends Activity {

  private AutoCompleteAdapter adapter;
  private EditText autoCompleteTextView;

  /**
   * Optional extra holding text to pre-fill the query field with; it is read once in onCreate.
   */
  public static final String INTENT_EXTRA_INPUT_TEXT = "INPUT_TEXT";
  public static final String RESULT_EXTRA_SELECTED = "RESULT";

  private ListView listView;
  private TextView emptyView;


  /**
   * Protected so subclasses can reach it; it is started in onStart and told to stop in onStop.
   */
  protected SpiceManager mSpiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);

  @Override
  public void onStart() {
    super.onStart();
    mSpiceManager.start(this);
  }

  public void onResume() {
    super.onResume();
    autoCompleteTextView.requestFocus();
  }

  @Override
  public void onStop() {
    super.onStop();
    mSpiceManager.shouldStop();
  }

  @Override
  public void onCreate(Bundle saved) {
    super.onCreate(saved);
    setContentView(R.layout.activity_autocomplete);
    autoCompleteTextView = (EditText) findViewById(R.id.autocomplete_view);
    String text = getIntent().getStringExtra(INTENT_EXTRA_INPUT_TEXT);
    // The text is set before the TextWatcher is attached, so it starts no filter by itself; the
    // explicit filter call further down covers pre-filled text.
    if (text != null) autoCompleteTextView.setText(text);

    emptyView = (TextView) findViewById(R.id.emptyView);
    final ProgressBar updating = (ProgressBar) findViewById(R.id.updating);
    // Hidden until a typed query misses the adapter's cache.
    updating.setVisibility(View.GONE);
    listView = (ListView) findViewById(R.id.autocomplete_suggestions);

    adapter = new AutoCompleteAdapter(this);
    // The delegate must be set before the list is attached, because getView inflates and binds
    // rows through it.
    adapter.setDelegate(getDelegate());
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(adapter.getObject(position));
      }
    });

    autoCompleteTextView.addTextChangedListener(new TextWatcher() {

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void afterTextChanged(Editable s) {
        String constraint = s.toString();
        adapter.getFilter().filter(constraint);
        // A cached query is answered without a fetch, so the spinner is shown only on a miss; the
        // empty view is hidden meanwhile so it does not report "no results" for the old query.
        if(!adapter.isCacheHit(constraint)) {
          updating.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
        }
      }

    });


    autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Swallow dismiss event (which makes the keyboard disappear)
        return true;
      }
    });


    // Filter results are published later on the main thread, after onCreate returns, so the
    // observer registered below still receives them; an empty pre-fill publishes no items and
    // triggers onInvalidated.
    adapter.getFilter().filter(autoCompleteTextView.getText().toString());

    adapter.registerDataSetObserver(new DataSetObserver() {

      public void onChanged() {
        super.onChanged();
        // Results are acted on only when their constraint matches the current text; if the user
        // typed "asp" then "aspi", results published for "asp" leave the spinner running.
        if (autoCompleteTextView.getText().toString().equals(adapter.getCurrentConstraint())) {
          updating.setVisibility(View.GONE);
          isListEmpty();
        }
      }

      public void onInvalidated() {
        super.onInvalidated();
        if (autoCompleteTextView.getText().toString().equals(adapter.getCurrentConstraint())) {
          updating.setVisibility(View.GONE);
          isListEmpty();
        }
      }
    });
  }

  /**
   * Shows the subclass's empty text only when there are no items and the query is not empty; an
   * empty query always hides it.
   */
  private void isListEmpty() {
    int listCount = adapter.getCount();
    String text = autoCompleteTextView.getText().toString();

    if(listCount== 0 && !text.equals("")) {
      emptyView.setText(getEmptyText());
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * Wraps the selection in a Bundle under RESULT_EXTRA_SELECTED, reports RESULT_OK and closes the
   * screen.
   */
  private void setResult(Serializable selected){
    Intent result = new Intent();
    Bundle bundle = new Bundle();
    bundle.putSerializable(RESULT_EXTRA_SELECTED, selected);
    result.putExtras(bundle);
    setResult(RESULT_OK, result);
    finish();
  }

  public abstract AutoCompleteAdapter.Delegate getDelegate();

  public abstract String getEmptyText();

}
