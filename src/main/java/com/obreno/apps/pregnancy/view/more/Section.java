/*
 * Parses the raw property-list array of sections once into static state. Each section keeps its
 * title and the rows not marked hideInAndroid, sections left with no rows are dropped, and flatten
 * lays headers and rows out in one list. isHeaderPosition walks the same sections to tell whether
 * a flat position is a header.
 */
package com.obreno.apps.pregnancy.view.more;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.obreno.apps.pregnancy.format.FieldReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class Section {

  static List<Object> items;
  private static List<Section> sections;

  public static void loadSections(final Context context, final InputStream input) {
    // Later calls return at once, even when given another stream.
    if (sections != null) {
      return;
    }

    try {
      NSArray root = (NSArray) PropertyListParser.parse(input);

      for (int i = 0; i < root.count(); i++) {
        NSDictionary node = (NSDictionary) root.objectAtIndex(i);
        Section section = new Section(context, node);

        if (sections == null) {
          sections = new ArrayList<Section>();
        }

        if (section.rows.size() > 0) {
          sections.add(section);
        }
      }

      flatten();
    } catch (Exception ex) {
      Log.e("Model", "Failed to load sections", ex);
    }
  }

  static boolean isHeaderPosition(int position) {
    int index = 0;
    for (Section section : sections) {
      if (index == position) {
        return true;
      }
      // Steps past the header and its rows; with row counts 2 and 3 the headers sit at 0 and 3,
      // and position 4 breaks out at index 7 as no header.
      index += section.rows.size() + 1;
      if (index > position) {
        break;
      }
    }
    return false;
  }

  private static void flatten() {
    items = new ArrayList<Object>();
    for (Section section : sections) {
      //each section header is followed by its rows
      items.add(section);
      items.addAll(section.rows);
    }
  }
  private String title;
  private List<MoreItem> rows;

  private Section(final Context context, final NSDictionary node) {
    FieldReader reader = new FieldReader(node);
    title = reader.getText("title");
    NSArray rawRows = (NSArray) reader.getRaw("rows");
    rows = new ArrayList<MoreItem>(rawRows.count());
    for (int i = 0; i < rawRows.count(); i++) {
      NSDictionary rowNode = (NSDictionary) rawRows.objectAtIndex(i);
      // Rows carrying the hideInAndroid key, whatever its value, are left out.
      if (rowNode.containsKey("hideInAndroid")) {
        continue;
      }
      rows.add(new MoreItem(context, rowNode));
    }
  }

  String getTitle() {
    return title;
  }
}
