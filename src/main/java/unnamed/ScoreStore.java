/*
 * Keeps the local table in parallel static arrays, names and scores, together with the best and
 * unlocked levels, and mirrors them to record 1 of one record store. init must run first to create
 * the arrays and load them; save writes them back whole, and update sorts a table, adopts it and
 * saves it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import engine.AppManager;

/**
 * The local score table, highest first, with the best and the unlocked level, kept in one record
 * of a record store.
 */
public final class ScoreStore {

	public static String[] names;

	public static int[] scores;

	public static int bestLevel;

	/** Levels 1 to unlockedLevel can be chosen. */
	public static int unlockedLevel;

	private static final String STORE_NAME = "scores";

	/** Makes a table of size entries and loads what was saved. */
	public static void init(int size) {
		names = new String[size];
		scores = new int[size];
		for (int i = 0; i < size; i++) {
			names[i] = "";
		}
		bestLevel = 0;
		unlockedLevel = 1;
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				if (store.getNumRecords() > 0) {
					byte[] record = store.getRecord(1);
					DataInputStream in = AppManager.openStream(record, 0, record.length);
					// Record layout: best level, unlocked level, entry count, then that many UTF
					// name and int score pairs, in the same order save writes them.
					bestLevel = in.readInt();
					unlockedLevel = in.readInt();
					// A saved table longer than size is cut short; a shorter one leaves the
					// remaining entries as "" and 0.
					int count = Math.min(in.readInt(), size);
					for (int i = 0; i < count; i++) {
						names[i] = in.readUTF();
						scores[i] = in.readInt();
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("Exception caught " + e);
		}
	}

	/** Writes the table and both levels. */
	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(bestLevel);
			out.writeInt(unlockedLevel);
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				if (store.getNumRecords() == 0) {
					// In a fresh store the first added record gets ID 1, which is the ID that init
					// reads and that later saves overwrite.
					store.addRecord(record, 0, record.length);
				} else {
					store.setRecord(1, record, 0, record.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("Exception caught " + e);
		}
	}

	/** Orders the table by score, highest first; each name stays with its score. */
	public static void sort(String[] names, int[] scores) {
		for (int i = 1; i < scores.length; i++) {
			int score = scores[i];
			String name = names[i];
			int j = i - 1;
			// Insertion sort with a strict comparison, so equal scores keep their order.
			while (j >= 0 && scores[j] < score) {
				scores[j + 1] = scores[j];
				names[j + 1] = names[j];
				j--;
			}
			scores[j + 1] = score;
			names[j + 1] = name;
		}
	}

	/** Sorts the table and saves it. */
	public static void update(String[] names, int[] scores) {
		sort(names, scores);
		// The given arrays themselves become the table, so later changes to them show in it.
		ScoreStore.names = names;
		ScoreStore.scores = scores;
		save();
	}
}
