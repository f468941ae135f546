/*
 * Links tune MIDI files to tunes: each raw resource field, found by reflection, whose name matches
 * the t_ pattern has its integer id read and stored on every Tune that Tunes returns for the
 * captured part, and a field that throws is skipped.
 */
package torvedor.psalms;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Commonfunctions {

	public static void setupMidi(Tunes tunes) {
		R.raw raw_res = new R.raw();
	    Field[] rawfields = R.raw.class.getDeclaredFields();
	    Pattern midi_filepattern = Pattern.compile("t_(\\d+[mai]*)+_*");
	    int resource_id;
	    List<Tune> tune_array = new ArrayList<Tune>();
	    
		for (int i = 0; i < rawfields.length; i++) {
			String raw_name = rawfields[i].getName();
			Matcher midi_matcher = midi_filepattern.matcher(raw_name);
			// A match's group(1) keeps only the last repetition of the repeated group, so t_1a2
			// yields "2".
			if (midi_matcher.find()) {
				
				try {
					resource_id = rawfields[i].getInt(raw_res);
					// Attach the midi resource to every tune matching this file name
					tune_array = tunes.getTuneArrayByPartialName(midi_matcher.group(1));
					if (tune_array != null) {
						for (Tune tune : tune_array) {
							tune.setMidiResourceId(resource_id);
						}
					}
				}
				catch (Exception ex) {
					continue;
				}
			}
		}
	}
}
