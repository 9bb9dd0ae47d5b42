/*
 * STAND-IN for the tool that prepared the phone's data files. That tool is no
 * part of this program and can't be had; this one is written from the readers
 * in src/main/java/unnamed (DocumentReader, PrimaryIndex, SegmentedInput).
 *
 * Reads the words data (UTF-8, a line each: location, word, meaning, split by
 * tabs) and writes, under OUTDIR/kaleemat, the documents file and the primary
 * indexes "word" and "location", each in 1024-byte segments P/0, P/1, ...
 * Keys and bitmaps come from the app's own ArabicMatcher and DigitAlphabet.
 *
 * Run by the build after compile:
 *   java -cp target/classes stubs/IndexBuilder.java TSV OUTDIR
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import unnamed.ArabicMatcher;
import unnamed.CharMapper;
import unnamed.DigitAlphabet;

public class IndexBuilder {
  private static final int SEGMENT = 1024;
  private static final String[] FIELDS = {"word", "meaning", "location"};

  /** A prefix: the range of sorted entries that start with it, its children by alphabet index. */
  private static final class Node {
    int start, end, childBase;
    final TreeMap<Integer, Node> children = new TreeMap<>();
  }

  public static void main(String[] args) throws IOException {
    List<String[]> docs = new ArrayList<>();
    for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
      String[] cols = line.split("\t");
      if (cols.length == 3) {
        docs.add(new String[] {cols[1], cols[2], cols[0]}); // in FIELDS order
      }
    }
    File base = new File(args[1], "kaleemat");

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeBytes("dawy");
    out.writeInt(FIELDS.length);
    for (String field : FIELDS) {
      out.writeUTF(field);
    }
    int[] offsets = new int[docs.size()];
    for (int i = 0; i < docs.size(); i++) {
      offsets[i] = out.size();
      for (String value : docs.get(i)) {
        out.writeUTF(value);
      }
    }
    writeSegments(base, bytes.toByteArray());

    writeIndex(new File(base, "word"), docs, 0, offsets, new ArabicMatcher());
    writeIndex(new File(base, "location"), docs, 2, offsets, new DigitAlphabet());
  }

  private static void writeIndex(File dir, List<String[]> docs, int field, int[] offsets,
      CharMapper mapper) throws IOException {
    // entries sorted by key in alphabet-index order (stable: equal keys keep the data order)
    List<int[]> entries = new ArrayList<>(); // key's alphabet indexes, then the document number
    for (int i = 0; i < docs.size(); i++) {
      char[] key = mapper.extractKey(docs.get(i)[field]);
      if (key != null) {
        int[] entry = new int[key.length + 1];
        for (int j = 0; j < key.length; j++) {
          entry[j] = mapper.charIndex(key[j]);
        }
        entry[key.length] = i;
        entries.add(entry);
      }
    }
    entries.sort((a, b) -> Arrays.compare(a, 0, a.length - 1, b, 0, b.length - 1));

    Node root = new Node();
    root.end = entries.size();
    ByteArrayOutputStream offsetBytes = new ByteArrayOutputStream();
    DataOutputStream offsetOut = new DataOutputStream(offsetBytes);
    for (int i = 0; i < entries.size(); i++) {
      int[] entry = entries.get(i);
      Node node = root;
      for (int j = 0; j < entry.length - 1; j++) {
        final int start = i;
        node = node.children.computeIfAbsent(entry[j], c -> {
          Node child = new Node();
          child.start = start;
          return child;
        });
        node.end = i + 1;
      }
      offsetOut.writeInt(offsets[entry[entry.length - 1]]);
    }

    // nodes breadth first from offset 4; each node's children stand together at its childBase
    int bitmapLength = (mapper.getAlphabet().length + 7) / 8;
    int recordSize = 12 + bitmapLength;
    List<Node> order = new ArrayList<>();
    order.add(root);
    for (int i = 0; i < order.size(); i++) {
      Node node = order.get(i);
      if (!node.children.isEmpty()) {
        node.childBase = 4 + order.size() * recordSize;
        order.addAll(node.children.values());
      }
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeBytes("dwpx");
    for (Node node : order) {
      out.writeInt(node.start);
      out.writeInt(node.end);
      out.writeInt(node.childBase);
      byte[] bitmap = new byte[bitmapLength];
      for (int c : node.children.keySet()) {
        bitmap[c >> 3] |= 1 << (c & 7);
      }
      out.write(bitmap);
    }
    writeSegments(dir, bytes.toByteArray());
    writeSegments(new File(dir, "_offsets"), offsetBytes.toByteArray());
  }

  private static void writeSegments(File dir, byte[] data) throws IOException {
    dir.mkdirs();
    for (int i = 0; i * SEGMENT < data.length; i++) {
      int from = i * SEGMENT;
      Files.write(new File(dir, String.valueOf(i)).toPath(),
          Arrays.copyOfRange(data, from, Math.min(from + SEGMENT, data.length)));
    }
  }
}
