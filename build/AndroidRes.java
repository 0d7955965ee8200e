// Android resource step for a Maven build without the Android SDK (run by exec-maven-plugin as
// "java build/AndroidRes.java key=value ..."; Java 11+ source-file mode, no dependencies).
//  1. unpacks the AARs listed by dependency:build-classpath: classes.jar and libs/*.jar go into a
//     classes dir (so they are on Maven's compile/test class path); res/ is compiled by aapt2
//     (cached per AAR);
//  2. aapt2 link pass 1 (--emit-ids) gives every resource's real name ("Theme.AppCompat" for the
//     field Theme_AppCompat); a --stable-ids file is made from the committed R.java files so that
//     pass 2 gives those resources exactly the committed ids (aapt v1 cannot: it needs attr = 0x7f01);
//  3. aapt2 link pass 2 writes the resource APK for Robolectric and R.txt, from which every library
//     package gets its R class (only the symbols in its own R.txt, as AGP does);
//  4. checks that every committed id matches the compiled table.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidRes {
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    String mode = opt.getOrDefault("mode", "main");
    Path target = Paths.get(req("target"));
    if (mode.equals("test")) { // only put test-scope AAR classes on the test class path
      for (Path aar : listAars(Paths.get(req("aarList")))) unpack(aar, target.resolve("aapt/aar-test"), Paths.get(req("classes")));
      return;
    }
    String aapt2 = opt.getOrDefault("aapt2", "aapt2");
    String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    Path manifest = Paths.get(req("manifest"));
    Path work = target.resolve("aapt");
    Path rOut = Paths.get(req("rOut"));
    Path apk = Paths.get(req("apk"));
    deleteTree(rOut); deleteTree(work.resolve("aar"));
    Files.createDirectories(work.resolve("flat"));

    // 1. AARs in Maven's dependency order (first = highest resource priority, like Gradle)
    List<Lib> libs = new ArrayList<>();
    for (Path aar : listAars(Paths.get(req("aarList")))) {
      Lib l = unpack(aar, work.resolve("aar"), Paths.get(req("classes")));
      libs.add(l);
      if (l.res == null) continue;
      l.flat = work.resolve("flat/" + l.pkg + "-" + aar.getFileName().toString().replace(".aar", ".flata")); // AARs never change
      if (!Files.exists(l.flat)) run(List.of(aapt2, "compile", "--dir", l.res.toString(), "-o", l.flat.toString()));
    }
    // app resource dirs, lowest priority first (later ones override earlier ones)
    List<Path> appFlats = new ArrayList<>();
    int k = 0;
    for (String r : req("res").split(",")) {
      Path f = work.resolve("flat/app-" + (k++) + ".flata");
      Files.deleteIfExists(f);
      run(List.of(aapt2, "compile", "--dir", r.trim(), "-o", f.toString()));
      appFlats.add(f);
    }

    // committed R.java files
    String appPkg = attr(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8), "package");
    List<RJava> committed = new ArrayList<>();
    for (String p : req("rJava").split(",")) committed.add(RJava.parse(Paths.get(p.trim())));
    Set<String> committedPkgs = committed.stream().map(r -> r.pkg).collect(Collectors.toSet());
    Map<String, Long> wanted = new TreeMap<>(); // "type/fieldName" -> id
    for (RJava r : committed) for (Map.Entry<String, Long> e : r.ids().entrySet()) {
      Long old = wanted.put(e.getKey(), e.getValue());
      if (old != null && !old.equals(e.getValue())) fail("conflicting ids for " + e.getKey() + " in committed R.java files");
    }

    // every committed R.id becomes an id resource, as in the original APK (also for ids set in code)
    StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String key : wanted.keySet()) if (key.startsWith("id/")) ids.append("  <item type=\"id\" name=\"").append(key.substring(3)).append("\"/>\n");
    Path idsXml = work.resolve("committed-ids/values/committed_ids.xml");
    write(idsXml, ids.append("</resources>\n").toString());
    Path idsFlat = work.resolve("flat/committed-ids.flata");
    Files.deleteIfExists(idsFlat);
    run(List.of(aapt2, "compile", "--dir", idsXml.getParent().getParent().toString(), "-o", idsFlat.toString()));
    appFlats.add(0, idsFlat);

    List<String> link = new ArrayList<>(List.of(aapt2, "link", "--auto-add-overlay", "--no-version-vectors",
        "--manifest", manifest.toString(), "-I", framework));
    if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) { link.add("-A"); link.add(opt.get("assets")); }
    List<Lib> rev = new ArrayList<>(libs); Collections.reverse(rev); // -R: the last one given wins
    for (Lib l : libs) if (l.assets != null) { link.add("-A"); link.add(l.assets.toString()); }
    for (Lib l : rev) if (l.flat != null) { link.add("-R"); link.add(l.flat.toString()); }
    for (Path f : appFlats) { link.add("-R"); link.add(f.toString()); }

    // 2. pass 1: real names of all resources
    Path ids1 = work.resolve("pass1-ids.txt");
    run(concat(link, List.of("-o", work.resolve("pass1.ap_").toString(), "--emit-ids", ids1.toString())));
    Map<String, String> real = new HashMap<>(); // "type/fieldName" -> "type/realName"
    for (String line : Files.readAllLines(ids1)) {
      int c = line.indexOf(':'), eq = line.indexOf(" = ");
      if (c < 0 || eq < 0) continue;
      String tn = line.substring(c + 1, eq);
      int s = tn.indexOf('/');
      String prev = real.put(tn.substring(0, s) + "/" + sanitize(tn.substring(s + 1)), tn);
      if (prev != null && !prev.equals(tn)) fail("two resources map to one R field: " + prev + ", " + tn);
    }
    StringBuilder stable = new StringBuilder();
    List<String> missing = new ArrayList<>();
    for (Map.Entry<String, Long> e : wanted.entrySet()) {
      String r = real.get(e.getKey());
      if (r == null) { missing.add(e.getKey()); r = e.getKey(); } // reserved only
      stable.append(appPkg).append(':').append(r).append(String.format(" = 0x%08x%n", e.getValue()));
    }
    Path stableIds = work.resolve("stable-ids.txt");
    write(stableIds, stable.toString());
    if (!missing.isEmpty()) System.out.println("[AndroidRes] " + missing.size() + " committed R fields have no resource (id only reserved)");

    // 3. pass 2: resource APK + R.txt with final ids
    Path symbols = work.resolve("R.txt");
    Files.createDirectories(apk.getParent());
    run(concat(link, List.of("-o", apk.toString(), "--stable-ids", stableIds.toString(), "--output-text-symbols", symbols.toString())));
    Symbols fin = Symbols.parse(symbols);

    // 4. check committed ids against the table
    int bad = 0;
    for (Map.Entry<String, Long> e : wanted.entrySet()) {
      Long got = fin.ints.get(e.getKey());
      if (got != null && !got.equals(e.getValue())) { bad++; System.out.println("[AndroidRes] MISMATCH " + e.getKey() + " committed=0x" + Long.toHexString(e.getValue()) + " compiled=0x" + Long.toHexString(got)); }
    }
    if (bad > 0) fail(bad + " committed ids differ from the compiled table");

    // layout ids without a committed R.id field compile (synthetic accessors are not checked
    // against R) but throw NoSuchFieldError at run time: say so now
    Set<String> layoutIds = new TreeSet<>();
    Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
    for (String r : req("res").split(",")) try (Stream<Path> w = Files.walk(Paths.get(r.trim()))) {
      for (Path x : w.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
        Matcher m = plusId.matcher(new String(Files.readAllBytes(x), StandardCharsets.UTF_8));
        while (m.find()) if (!wanted.containsKey("id/" + m.group(1))) layoutIds.add(m.group(1));
      }
    }
    if (!layoutIds.isEmpty()) System.out.println("[AndroidRes] WARNING ids in app layouts with no committed R.id field: " + layoutIds);

    // 5. library R classes (symbols of each library's R.txt, final ids)
    int n = 0;
    for (Lib l : libs) {
      if (l.pkg.equals(appPkg) || committedPkgs.contains(l.pkg) || l.rTxt == null) continue;
      List<String> lines = Files.readAllLines(l.rTxt);
      if (lines.isEmpty()) continue;
      write(rOut.resolve(l.pkg.replace('.', '/') + "/R.java"), fin.rJava(l.pkg, lines));
      n++;
    }
    System.out.println("[AndroidRes] " + libs.size() + " AARs, " + wanted.size() + " committed ids pinned (" + missing.size() + " skipped), "
        + n + " library R classes, apk " + apk);
  }

  // ---------------------------------------------------------------- AARs
  static class Lib { String pkg; Path res; Path rTxt; Path flat; Path assets; }

  static List<Path> listAars(Path list) throws IOException {
    if (!Files.exists(list)) return List.of();
    String s = new String(Files.readAllBytes(list), StandardCharsets.UTF_8).trim();
    if (s.isEmpty()) return List.of();
    return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList());
  }

  static Lib unpack(Path aar, Path into, Path classes) throws IOException {
    Lib lib = new Lib();
    Map<String, byte[]> entries = new LinkedHashMap<>();
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) if (!e.isDirectory()) entries.put(e.getName(), z.readAllBytes());
    }
    lib.pkg = attr(new String(entries.get("AndroidManifest.xml"), StandardCharsets.UTF_8), "package");
    Path dir = into.resolve(lib.pkg);
    for (Map.Entry<String, byte[]> e : entries.entrySet()) {
      String name = e.getKey();
      if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) extractJar(e.getValue(), classes);
      else if (name.equals("R.txt")) { lib.rTxt = dir.resolve("R.txt"); Files.createDirectories(dir); Files.write(lib.rTxt, e.getValue()); }
      else if (name.startsWith("assets/")) { // merged into the APK as AGP does (threetenabp's TZDB.dat)
        lib.assets = dir.resolve("assets");
        Path out = dir.resolve(name);
        Files.createDirectories(out.getParent());
        Files.write(out, e.getValue());
      }
      else if (name.startsWith("res/")) {
        if (tooNew(name)) continue;
        lib.res = dir.resolve("res");
        Path out = dir.resolve(name);
        Files.createDirectories(out.getParent());
        Files.write(out, e.getValue());
      }
    }
    return lib;
  }

  // res/values-v31/..: resources for API levels above the framework-res we link against (29) may
  // name framework resources it lacks (android:color/system_neutral1_0, ...); drop such AAR dirs.
  static final Pattern API_QUALIFIER = Pattern.compile("^res/[^/]*-v(\\d+)/");
  static boolean tooNew(String name) {
    Matcher m = API_QUALIFIER.matcher(name);
    return m.find() && Integer.parseInt(m.group(1)) > Integer.parseInt(opt.getOrDefault("maxResApi", "29"));
  }

  static void extractJar(byte[] jar, Path classes) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(jar))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path out = classes.resolve(e.getName()).normalize();
        if (!out.startsWith(classes)) continue;
        Files.createDirectories(out.getParent());
        Files.write(out, z.readAllBytes());
      }
    }
  }

  // ---------------------------------------------------------------- R.java / R.txt
  static String sanitize(String resName) { return resName.replace('.', '_').replace('-', '_').replace(':', '_'); }

  static class RJava {
    String pkg;
    Map<String, Map<String, String>> fields = new LinkedHashMap<>(); // type -> name -> value text
    static final Pattern CLS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    static final Pattern FLD = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int(\\[\\])?\\s+(\\w+)\\s*=\\s*([^;]+);");

    static RJava parse(Path p) throws IOException {
      RJava r = new RJava();
      String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
      Matcher pm = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(s);
      if (pm.find()) r.pkg = pm.group(1);
      // split into inner classes
      Matcher cm = CLS.matcher(s);
      List<int[]> starts = new ArrayList<>(); List<String> names = new ArrayList<>();
      while (cm.find()) { starts.add(new int[]{cm.end()}); names.add(cm.group(1)); }
      for (int i = 1; i < names.size(); i++) { // 0 is R itself
        int from = starts.get(i)[0], to = i + 1 < names.size() ? starts.get(i + 1)[0] : s.length();
        Map<String, String> f = r.fields.computeIfAbsent(names.get(i), k -> new LinkedHashMap<>());
        Matcher fm = FLD.matcher(s.substring(from, to));
        while (fm.find()) f.put(fm.group(2), fm.group(3).trim());
      }
      return r;
    }

    static long num(String v) { v = v.trim(); return v.startsWith("0x") || v.startsWith("0X") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v); }

    /** "type/field" -> id, including attrs that only appear as literals inside styleable arrays. */
    Map<String, Long> ids() {
      Map<String, Long> out = new TreeMap<>();
      for (Map.Entry<String, Map<String, String>> t : fields.entrySet()) {
        if (t.getKey().equals("styleable")) continue;
        for (Map.Entry<String, String> f : t.getValue().entrySet()) out.put(t.getKey() + "/" + f.getKey(), num(f.getValue()));
      }
      Map<String, String> st = fields.getOrDefault("styleable", Map.of());
      Map<String, String[]> arrays = new HashMap<>();
      for (Map.Entry<String, String> f : st.entrySet())
        if (f.getValue().startsWith("{")) arrays.put(f.getKey(), f.getValue().replaceAll("[{}\\s]", "").split(","));
      for (Map.Entry<String, String> f : st.entrySet()) {
        if (f.getValue().startsWith("{")) continue;
        String best = null; // longest array name that prefixes the index field
        for (String a : arrays.keySet()) if (f.getKey().startsWith(a + "_") && (best == null || a.length() > best.length())) best = a;
        if (best == null) continue;
        String[] arr = arrays.get(best);
        int idx = (int) num(f.getValue());
        if (idx >= arr.length || arr[idx].isEmpty() || arr[idx].contains(".")) continue; // R.attr.x refs are covered above
        long id = num(arr[idx]);
        if (id >= 0x7f000000L) out.putIfAbsent("attr/" + f.getKey().substring(best.length() + 1), id);
      }
      return out;
    }
  }

  static class Symbols { // aapt --output-text-symbols R.txt
    Map<String, Long> ints = new HashMap<>();       // "type/name" -> id (or styleable index)
    Map<String, String> arrays = new HashMap<>();   // styleable name -> "{ 0x.., 0x.. }"

    static Symbols parse(Path p) throws IOException {
      Symbols s = new Symbols();
      for (String line : Files.readAllLines(p)) {
        String[] t = line.split(" ", 4);
        if (t.length < 4) continue;
        if (t[0].equals("int[]")) s.arrays.put(t[2], t[3].trim());
        else s.ints.put(t[1] + "/" + t[2], Long.decode(t[3].trim()));
      }
      return s;
    }

    String rJava(String pkg, List<String> libSymbols) {
      Map<String, StringBuilder> byType = new TreeMap<>();
      for (String line : libSymbols) {
        String[] t = line.split(" ", 4);
        if (t.length < 4) continue;
        StringBuilder b = byType.computeIfAbsent(t[1], k -> new StringBuilder());
        if (t[0].equals("int[]")) {
          String v = arrays.get(t[2]);
          if (v != null) b.append("    public static final int[] ").append(t[2]).append(" = ").append(v).append(";\n");
        } else {
          Long v = ints.get(t[1] + "/" + t[2]);
          if (v != null) b.append("    public static final int ").append(t[2]).append(" = 0x").append(Long.toHexString(v)).append(";\n");
        }
      }
      StringBuilder out = new StringBuilder("// generated by build/AndroidRes.java\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, StringBuilder> e : byType.entrySet())
        out.append("  public static final class ").append(e.getKey()).append(" {\n  private ").append(e.getKey()).append("() {}\n").append(e.getValue()).append("  }\n");
      return out.append("}\n").toString();
    }
  }

  // ---------------------------------------------------------------- helpers
  static String req(String k) { String v = opt.get(k); if (v == null) fail("missing option " + k); return v; }
  static String attr(String xml, String name) { Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]+)\"").matcher(xml); if (!m.find()) fail("no " + name + " in manifest"); return m.group(1); }
  static List<String> concat(List<String> a, List<String> b) { List<String> r = new ArrayList<>(a); r.addAll(b); return r; }
  static void write(Path p, String s) throws IOException { Files.createDirectories(p.getParent()); Files.write(p, s.getBytes(StandardCharsets.UTF_8)); }
  static void fail(String msg) { System.err.println("[AndroidRes] ERROR: " + msg); System.exit(1); }

  static void run(List<String> cmd) throws Exception {
    if (opt.containsKey("verbose")) System.out.println("[AndroidRes] " + String.join(" ", cmd));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) { System.err.println(out); fail("failed: " + String.join(" ", cmd)); }
    if (!out.isBlank() && opt.containsKey("verbose")) System.out.println(out);
  }

  static String runOut(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) { System.err.println(out); fail("failed: " + String.join(" ", cmd)); }
    return out;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> w = Files.walk(p)) { for (Path x : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
