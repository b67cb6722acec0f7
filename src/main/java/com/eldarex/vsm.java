/*
 * Runs the main message screen in two modes: composing, where the user picks a contact, types
 * text, encrypts it with a key built from both phone numbers and hands the result to the Send
 * activity; and reading, where it steps through received messages queued in unreaded. Most state
 * sits in static fields (text, name, number, code, contact, unreaded, crypt, backToLogin), so it
 * outlives any one instance and survives recreate(), and clearAll resets it. onResume picks the
 * mode from crypt, the options menu is rebuilt from the menuShow, lockShow and showNext flags, and
 * onPause finishes the activity unless backToLogin was cleared first.
 */
package com.eldarex;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;


public class vsm extends AppCompatActivity{
	
	/**
	 * Database helper; each outgoing message is stored with saveMsg just before the Send activity
	 * starts.
	 */
	private VSMdb vdb = new VSMdb(this);
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefed;
	ClipboardManager clipboard;
	Intent sendMsg;
	EditText textInput, clet;
	ArrayAdapter<String> lad;

	/**
	 * Static so the flags outlive recreate(): crypt selects the reading pane in onResume, and
	 * backToLogin, when true at onPause, makes the activity finish.
	 */
	public static boolean crypt, backToLogin = true;
	static String text, name, date, code, number;
	/**
	 * Phone numbers for the chosen contact, each added once by fromContacts; showSpin shows a
	 * single entry as text and several as a spinner.
	 */
	static ArrayList<String> contact = new ArrayList<>();
	/**
	 * Flat queue holding six strings per message, in the order name, number, date, code, text,
	 * type; miHandler reads the first six and the next menu item removes them.
	 */
	static ArrayList<String> unreaded = new ArrayList<>();
	private ViewSwitcher switcher;
	private TextSwitcher mi_switcher, dec_switcher;
	LinearLayout ll_enc;
	boolean fmret, menuShow = true, lockShow = false, showNext = false, clearTxt;
	View v;
	/**
	 * Reused for every send and emptied before each build, so earlier headers do not pile up.
	 */
	private StringBuilder header = new StringBuilder();
	/**
	 * Names shown in the contact picker; the search watcher rewrites this list in place so the
	 * adapter bound to it sees each change.
	 */
	ArrayList<String> cNames = new ArrayList<>();


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-arms the flag so the next onPause closes the screen.
		backToLogin = true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vsm);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Built once and refilled with extras on each send; the popup path and the confirmation
		// dialog both start this same Intent.
		sendMsg = new Intent(this, Send.class);

		backToLogin = true;
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ll_enc = (LinearLayout) findViewById(R.id.ll_enc);
		switcher = (ViewSwitcher) findViewById(R.id.msgSwitch);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefed = prefs.edit();
		mi_switcher = (TextSwitcher) findViewById(R.id.msgIn_switcher);
		mi_switcher.setFactory(miFactory);
		mi_switcher.setInAnimation(this, R.anim.slide_in_left_my);
		mi_switcher.setOutAnimation(this, R.anim.slide_out_right_my);
		dec_switcher = (TextSwitcher) findViewById(R.id.msgDEC_switcher);
		dec_switcher.setFactory(decFactory);
		dec_switcher.setInAnimation(this, R.anim.slide_in_right);
		dec_switcher.setOutAnimation(this, R.anim.slide_out_left);
		textInput = (EditText) findViewById(R.id.msg_textIn_et);
		textInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the encrypted output and its send item, since the shown code no
				// longer matches the text; the lock item appears only while text is non-empty, and
				// archive returns once the field is cleared.
				text = textInput.getText().toString();
				ll_enc.setVisibility(View.GONE);
				menuShow = false;
				lockShow = true;
				if (text.isEmpty()) {
					menuShow = true;
					lockShow = false;
				}
				invalidateOptionsMenu();
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		backToLogin = true;
		if (crypt) {
			// The switcher is advanced only when the reading pane is the next child, so an already
			// visible reading pane is not flipped away.
			if (switcher.getNextView() == findViewById(R.id.vsmsw2))
				switcher.showNext();
			miHandler(v);
		} else {
			((TextView) findViewById(R.id.msg_to_tv)).setText(name);
			// setText fires the watcher, which recomputes the menu flags. clearTxt is false only
			// after a contact pick, so the draft survives that recreate; any other resume empties
			// the field, and the flag is re-armed for the next time.
			textInput.setText(text);
			if (clearTxt) textInput.setText("");
			else textInput.setText(text);
			clearTxt = true;
			textInput.setSelection(textInput.length());
			showSpin();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Leaving in any way other than the paths that clear backToLogin closes this screen.
		if (backToLogin) finish();
		backToLogin = true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionmenu, menu);
		menu.findItem(R.id.archive).setVisible(menuShow);
		menu.findItem(R.id.lock).setVisible(!crypt);
		menu.findItem(R.id.lock).setVisible(lockShow);
		menu.findItem(R.id.reply).setVisible(crypt);
		// Send is offered only while an encrypted result is visible, that is after a successful
		// Encrypt with no edit since.
		menu.findItem(R.id.send).setVisible(ll_enc.getVisibility() == View.VISIBLE);
		menu.findItem(R.id.next).setVisible(showNext);
		menu.findItem(R.id.fmCheck).setChecked(prefs.getBoolean("fmCheck", true));
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.help: {
				Intent helpInt = new Intent(this, Help.class);
				helpInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				startActivity(helpInt);
				finish();
				break;
			}
			case R.id.next:
				// Drops the current six-string record so that miHandler shows the next one. The
				// item is visible only while more than one record is queued.
				for (int i = 0; i < 6; i++)
					unreaded.remove(0);
				miHandler(v);
				break;
			case R.id.send:
				if (ll_enc.getVisibility() == View.VISIBLE) {
					PopupMenu popup = new PopupMenu(this, findViewById(R.id.ll_enc));
					popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
					popup.getMenu().findItem(R.id.pop_sms).setVisible(true);
					// SMS is always offered; each of the other three channels appears only if its
					// package is installed.
					popup.getMenu().findItem(R.id.pop_wha).setVisible(isInstalled("com.whatsapp"));
					popup.getMenu().findItem(R.id.pop_han).setVisible(isInstalled("com.google.android.talk"));
					popup.getMenu().findItem(R.id.pop_fb).setVisible(isInstalled("com.facebook.orca"));
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// The send time is stored with saveMsg and also packed into the
							// header.
							date = String.valueOf(System.currentTimeMillis());
							clipboard.setPrimaryClip(ClipData.newPlainText("name", name));
							header.delete(0, header.length());
							header.append(getResources().getString(R.string.v_click));
							// Header payload: own name, own number reduced to digits, commas and
							// plus, the recipient number and the timestamp, joined by # and
							// encoded with the fixed key instead of the pair key used for code;
							// the pair-keyed code follows between the <=:=> and <...> markers.
							header.append("<-+->" + CryptMachineENC(prefs.getString("name", "name") + "#" + prefs.getString("num", "111111").replaceAll("[^0-9,+]", "") + "#" + number + "#" + date, "VerySecretMessages"));
							header.append("<=:=>" + code + "<...>");
							String fm = header.toString();
							boolean fmsms = false;
							// Defaults describe a share of the full header; the channel switch
							// below overrides only what differs.
							sendMsg.putExtra("isSMS", false);
							sendMsg.putExtra("txt", header.toString());
							sendMsg.putExtra("num", number);
							sendMsg.putExtra("smstxt", "");
							sendMsg.putExtra("pckg", "");
							switch (item.getItemId()) {
								case R.id.pop_sms:
									sendMsg.putExtra("isSMS", true);
									// The SMS text is shorter: a prefix, the code, a marker, then
									// the recipient's last six digits encoded with the fixed key.
									// This is also the text the confirmation dialog shows.
									fm = getResources().getString(R.string.v_clicksms) + code + "<...>" + CryptMachineENC(NumKey(number), "VerySecretMessages");
									fmsms = true;
									sendMsg.putExtra("smstxt", fm);
									break;
								case R.id.pop_wha:
									sendMsg.putExtra("pckg", "com.whatsapp");
									break;
								case R.id.pop_han:
									sendMsg.putExtra("pckg", "com.google.android.talk");
									break;
								case R.id.pop_fb:
									sendMsg.putExtra("pckg", "com.facebook.orca");
									break;
								default:
									break;
							}
							// With confirmation on, the dialog shows fm and its positive button
							// performs this same save-and-send; otherwise it happens straight
							// away.
							if (prefs.getBoolean("fmCheck", true))
								finalMsg(fm, fmsms);
							else {
								vdb.saveMsg("vsm", name, toInter(number), text, date);
								sendMsg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
								startActivity(sendMsg);
								clearAll();
								// clearAll has just set the flag to false, so it is set back to
								// true before finishing.
								backToLogin = true;
								finish();
							}
							return true;
						}
					});
					popup.show();
					break;
				}
			case R.id.reply: {
				// Reply turns the reading pane into composing to the sender: that number becomes
				// the only contact, so showSpin shows it as plain text.
				crypt = false;
				text = "";
				contact.clear();
				contact.add(number);
				switcher.showPrevious();
				((TextView) findViewById(R.id.msg_to_tv)).setText(name);
				showSpin();
				showNext = false;
				invalidateOptionsMenu();
				break;
			}
			case R.id.clear:
				// Resets shared state and returns to the compose pane if needed; showSpin then
				// finds no contacts and inserts a blank placeholder.
				clearAll();
				if (switcher.getNextView() == findViewById(R.id.vsmsw1))
					switcher.showNext();
				textInput.setText("");
				((TextView) findViewById(R.id.msg_to_tv)).setText("");
				showSpin();
				break;
			case R.id.lock:
				Encrypt();
				break;
			case R.id.archive: {
				Intent arcInt = new Intent(this, Archives.class);
				arcInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				startActivity(arcInt);
				finish();
				break;
			}
			case R.id.changepass:
				prefed.putBoolean("passchange", true);
				prefed.commit();
				startActivity(new Intent(this, MainLogin.class));
				finish();
				break;
			case R.id.fmCheck: {
				// The new value is committed before it is read back, so the check mark matches
				// what is stored; returning true consumes the event.
				prefed.putBoolean("fmCheck", !prefs.getBoolean("fmCheck", true));
				prefed.commit();
				item.setChecked(prefs.getBoolean("fmCheck", true));
				return true;
			}
			case R.id.about: {
				Intent abInt = new Intent(this, About.class);
				abInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				startActivity(abInt);
				finish();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Shows the first queued record, marks more waiting through showNext, and closes the screen
	 * after clearAll when the queue is empty.
	 */
	public void miHandler(View v) {
		TextView tvn = (TextView) findViewById(R.id.tv_nxt);
		if (unreaded.size() > 0) {
			name = unreaded.get(0);
			number = unreaded.get(1);
			date = unreaded.get(2);
			code = unreaded.get(3);
			text = unreaded.get(4);
			String type = unreaded.get(5);
			mi_switcher.setText(code);
			((TextView) findViewById(R.id.msg_fromname_tv)).setText(name);
			((TextView) findViewById(R.id.msg_fromadr_tv)).setText(number);
			dec_switcher.setText(text);
			if (type.equals("sms")) {
				// For sms records the date string must parse as a long; it is stored as lastsms.
				prefed.putLong("lastsms", Long.parseLong(date));
				prefed.apply();
			}
			if (unreaded.size() > 6) {
				showNext = true;
				// Messages waiting after the current one: 18 queued strings are three records, so
				// 18 / 6 - 1 = 2 is shown.
				tvn.setText(String.format(getResources().getString(R.string.v_unr),
						(unreaded.size() / 6) - 1));
				tvn.setVisibility(View.VISIBLE);
			} else {
				showNext = false;
				tvn.setText("");
				tvn.setVisibility(View.GONE);
			}
		} else {
			clearAll();
			finish();
		}
		invalidateOptionsMenu();
		backToLogin = true;
	}


	public void showSpin() {
		Spinner sp = (Spinner) findViewById(R.id.spin);
		TextView sptv = (TextView) findViewById(R.id.spin_tv);
		// With no contacts a single space is added and the case falls through, so number becomes "
		// " and Encrypt later rejects it as too short.
		switch (contact.size()) {
			case 0:
				contact.add(" ");
			case 1:
				number = contact.get(0);
				sptv.setText(number);
				sp.setVisibility(View.GONE);
				sptv.setVisibility(View.VISIBLE);
				break;
			default:
				sptv.setVisibility(View.GONE);
				sp.setVisibility(View.VISIBLE);
				// The spinner adapter is backed directly by the static contact list.
				ArrayAdapter<String> spad = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						contact);
				spad.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				sp.setAdapter(spad);
				sp.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						// Picking another number re-encrypts at once when a result is showing,
						// because the key depends on the recipient number.
						number = parent.getItemAtPosition(pos).toString();

						if (ll_enc.getVisibility() == View.VISIBLE)
							Encrypt();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
		}

	}


	/**
	 * Builds a twelve-character key from the last six kept characters of the own number in prefs
	 * followed by the last six of the recipient. For example own "+15551234567" and recipient
	 * "+447700900123" give "234567900123".
	 */
	public void Encrypt() {
		if (!textInput.getText().toString().isEmpty()) {
			// Numbers of six characters or fewer get the add-contact toast; longer ones that fail
			// the SMS address check get the wrong-number toast.
			if (number.length() > 6) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				crypt = false;
				if (PhoneNumberUtils.isWellFormedSmsAddress(number)) {
					code = CryptMachineENC(textInput.getText().toString(),
							NumKey(prefs.getString("num", "111111")) + NumKey(number));
					ll_enc.setVisibility(View.VISIBLE);
					lockShow = false;
					invalidateOptionsMenu();
					((TextView) findViewById(R.id.msg_textOut_ENC)).setText(code);
				} else
					Toast.makeText(this, R.string.v_wrong, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.v_add, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Keeps digits, commas and plus, then the last six characters: "+1 (555) 123-4567" becomes
	 * "+15551234567", then "234567". Input needs at least six kept characters, or substring
	 * throws; Encrypt checks the recipient's length beforehand.
	 */
	public static String NumKey(String numkey) {
		String a;
		a = numkey.replaceAll("[^0-9,+]", "");
		a = a.substring(a.length() - 6);
		return a;
	}


	public void fromContacts(View v) {
		// Swaps in the picker layout. Names from every phone row go into a TreeSet, which removes
		// duplicates and sorts them.
		setContentView(R.layout.clv_activity);
		final SortedSet<String> ss = new TreeSet<String>();
		Cursor i = getApplicationContext().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		while (i.moveToNext()) {
			ss.add(i.getString(i.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
		}
		i.close();
		cNames.clear();
		cNames.addAll(ss);

		ListView lv = (ListView) findViewById(R.id.clist);
		lad = new ArrayAdapter<String>(this, R.layout.clist_row, cNames);
		lv.setAdapter(lad);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the first contact with the picked display name, then reads all its
				// phone rows, strips each number, converts it with toInter and adds it only if it
				// is not already in contact.
				name = cNames.get(position);
				contact.clear();
				Cursor i = getApplicationContext().getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null,
						"DISPLAY_NAME = ?", new String[]{name}, null);
				if (i.moveToFirst()) {
					String cid = i.getString(i.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor p = getApplicationContext().getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + cid, null, null);
					while (p.moveToNext()) {
						String pn = p.getString(p.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^0-9,+]", "");
						pn = toInter(pn);
						boolean nema = true;
						for (String nn : contact)
							if (nn.equals(pn)) {
								nema = false;
								break;
							}
						if (nema)
							contact.add(pn);
					}
					p.close();
				}
				i.close();
				// Hands the choice to the recreated instance through static fields: clearTxt false
				// keeps the draft, and backToLogin false stops the onPause during recreate from
				// finishing.
				clearTxt = false;
				backToLogin = false;
				 recreate();
			}
		});

		clet = (EditText) findViewById(R.id.clet);
		clet.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke restores the full sorted set, then keeps the names that contain
				// the typed text, ignoring case.
				cNames.clear();
				cNames.addAll(ss);
				ArrayList<String> srch = new ArrayList<>();
				clet = (EditText) findViewById(R.id.clet);
				for (String g : cNames) {
					if (g.toLowerCase().contains(clet.getText().toString().toLowerCase()))
						srch.add(g);
				}
				cNames.clear();
				cNames.addAll(srch);
				lad.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	// Each char is XORed with the key, then split into three parts (/2048, /64, rest);
	// the first two parts are only written again when they change.
	public String CryptMachineENC(String cryptText, String cryptKey) {
		// Worked example: a character that XORs to e = 100 gives f = 0, s = 1 and t = 36, written
		// as characters 32, 33 and 100. The high parts are offset by 32 and the low part by 64, so
		// their characters fall in 32..63 and 64..127, which is how CryptMachineDEC tells them
		// apart.
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> chlist = new ArrayList<Integer>();
		int k, j, e, f, s, t;
		try {
			char key[] = cryptKey.toCharArray();
			// The key cycles: the outer loop restarts it while text remains, and the inner guard
			// stops at the end of the text.
			for (int i = 0; i < cryptText.length(); ) {
				for (j = 0; j < key.length; j++) {
					if (i < cryptText.length()) {
						e = cryptText.charAt(i) ^ key[j];
						f = e / 2048;
						s = (e - (f * 2048)) / 64;
						t = e - (f * 2048) - (s * 64);
						chlist.add(f);
						chlist.add(s);
						chlist.add(t);
					}
					i++;
				}
			}

			// The first character always writes all three parts, giving the decoder its starting
			// high and middle values.
			sb.append(Character.toString((char) (chlist.get(0) + 32)));
			sb.append(Character.toString((char) (chlist.get(1) + 32)));
			sb.append(Character.toString((char) (chlist.get(2) + 64)));
			for (k = 3; k < chlist.size(); k += 3) {
				if (chlist.get(k - 3) != chlist.get(k)) {
					sb.append(Character.toString((char) (chlist.get(k) + 32)));
					sb.append(Character.toString((char) (chlist.get(k + 1) + 32)));
				}
				if (chlist.get(k - 3) == chlist.get(k))
					if (chlist.get(k - 2) != chlist.get(k + 1))
						sb.append(Character.toString((char) (chlist.get(k + 1) + 32)));
				sb.append(Character.toString((char) (chlist.get(k + 2) + 64)));
			}
		} catch (Exception ex) {
			// On any exception, such as empty text leaving chlist empty, a toast shows the message
			// and whatever was built so far is returned.
			Toast.makeText(this, ex.getMessage() + "\n2131099708", Toast.LENGTH_SHORT).show();
		}
		return sb.toString();
	}


	public String CryptMachineDEC(String cryptText, String cryptKey) {
		StringBuilder sbd = new StringBuilder();
		StringBuilder ret = new StringBuilder();
		int f, s, t, i, k, j, e;
		try {
			char key[] = cryptKey.toCharArray();
			char[] txt = cryptText.toCharArray();

			// Starts from the first two characters as high and middle parts. A character above 63
			// is a low part and yields one character; a character below 64 followed by a low part
			// replaces only the middle part, and two in a row replace both.
			f = txt[0];
			s = txt[1];
			for (k = 2; k < txt.length; k++) {
				t = txt[k];
				if (t > 63) {
					sbd.append(Character.toString((char) (((f - 32) * 2048) + ((s - 32) * 64) + t - 64)));
				} else if (txt[k + 1] > 63) {
					s = t;
				} else if (txt[k + 1] < 64) {
					f = t;
					s = txt[k + 1];
				}
			}
			// The rebuilt characters are XORed again with the cycling key, undoing the encoder's
			// first step.
			cryptText = sbd.toString();
			for (i = 0; i < cryptText.length(); ) {
				for (j = 0; j < key.length; j++) {
					if (i < cryptText.length()) {
						e = cryptText.charAt(i) ^ key[j];
						ret.append(Character.toString((char) e));
					}
					i++;
				}
			}
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage() + "\n2131099708", Toast.LENGTH_SHORT).show();
		}
		return ret.toString();
	}


	static void clearAll() {
		// Resets every shared static. date becomes "0", and backToLogin becomes false so a
		// following pause does not finish on its own; callers that leave set it back.
		text = name = number = code = "";
		crypt = false;
		date = "0";
		contact.clear();
		unreaded.clear();
		backToLogin = false;
	}


	/**
	 * Builds the TextViews the code switcher animates between: 16 units, black, vertically
	 * centred.
	 */
	private ViewSwitcher.ViewFactory miFactory = new ViewSwitcher.ViewFactory() {

		@Override
		public View makeView() {
			TextView t = new TextView(getApplicationContext());
			t.setTextSize(16);
			t.setTextColor(Color.parseColor("#000000"));
			t.setGravity(Gravity.CENTER_VERTICAL);
			return t;
		}
	};

	/**
	 * Same as miFactory but red, for the decoded text.
	 */
	private ViewSwitcher.ViewFactory decFactory = new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			TextView t1 = new TextView(getApplicationContext());
			t1.setTextSize(16);
			t1.setTextColor(Color.parseColor("#FF0000"));
			t1.setGravity(Gravity.CENTER_VERTICAL);
			return t1;
		}
	};

	/**
	 * A number with a leading 0 is replaced by the first contact number that starts with + and
	 * ends with the rest of it: "0551234567" matches "+38551234567". Any other input is returned
	 * unchanged.
	 */
	private String toInter(String checkadr) {
		String a = checkadr;
		if (a.startsWith("0")) {
			Cursor cur = getApplicationContext().getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, null, null, null);
			String t;
			while (cur.moveToNext()) {
				t = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
						.replaceAll("[^0-9,+]", "");
				if (t.startsWith("+") && t.endsWith(a.substring(1))) {
					a = t;
					break;
				}
			}
			cur.close();
		}
		return a;
	}


	/**
	 * Reports whether the package manager knows the package; a lookup failure means false.
	 */
	private boolean isInstalled(String pn) {
		boolean i = false;
		try {
			getPackageManager().getPackageInfo(pn, PackageManager.GET_ACTIVITIES);
			i = true;
		} catch (PackageManager.NameNotFoundException e) {
			i = false;
		}
		return i;
	}


	/**
	 * Shows the exact text that will be sent, plus a checkbox. Both buttons store fmCheck as the
	 * opposite of the box, so ticking it turns the dialog off for later sends; only the positive
	 * button saves and starts Send.
	 */
	boolean finalMsg (final String fm, boolean fmsms){
		final View fv;
		AlertDialog f;
		AlertDialog.Builder finalMsg = new AlertDialog.Builder(this);
		finalMsg.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null));
		finalMsg.setTitle(getResources().getString(R.string.fm_notice));
		LayoutInflater inflater = this.getLayoutInflater();
		fv = inflater.inflate(R.layout.final_msg, null);
		finalMsg.setView(fv);
		((TextView)fv.findViewById(R.id.fm_text1)).setText(R.string.fm_text);
		((TextView)fv.findViewById(R.id.fm_final_text)).setText(fm);
		// For SMS an extra note view is made visible.
		if(fmsms) ((TextView) fv.findViewById(R.id.fm_textsms)).setVisibility(View.VISIBLE);
		finalMsg.setPositiveButton(R.string.vm_send, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefed.putBoolean("fmCheck", !((CheckBox) fv.findViewById(R.id.fm_cbox)).isChecked());
				prefed.commit();
				vdb.saveMsg("vsm", name, toInter(number), text, date);
				sendMsg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				startActivity(sendMsg);
				clearAll();
				backToLogin = true;
				finish();
			}
		});
		finalMsg.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefed.putBoolean("fmCheck", !((CheckBox) fv.findViewById(R.id.fm_cbox)).isChecked());
				prefed.commit();
			}
		});
		f = finalMsg.create();
		f.show();
		return true;
	}
}
