// Android resource step for a plain-Maven Android build (no Gradle, no Google SDK).
// Run by exec-maven-plugin in generate-sources as:
//   java -cp <compile class path, holds android-all> tools/AndroidRes.java <main AARs> <all AARs> <extra R packages>
// (AAR lists as written by dependency:build-classpath, File.pathSeparator-separated; R packages comma-separated)
// 0. copies the sources named in build-sources.txt (files or folders; "!path" leaves one out) to target/build-sources
// 1. puts classes.jar (+ libs/*.jar) of each AAR into target/classes (test-only AARs: target/test-classes)
// 2. copies each AAR's res/ to target/aar-res/<aar>/, rewriting what Debian's aapt 1 (Android 10) cannot read
// 3. builds target/android-stub.apk: package "android" with the public resources of the compile SDK
//    (android.R in android-all) that /usr/share/android-framework-res/framework-res.apk (API 29) lacks, e.g. attr/lStar
// 4. aapt package -> target/app.ap_ (read by Robolectric) and R.java for the app; R.java for every library package
//    (its inner classes extend the app's, so androidx.appcompat.R.attr.x resolves to the app's final id),
//    and BuildConfig (DEBUG false) for the reader library co.belrovel.onereader
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidRes {
  static final Path T = Paths.get("target");
  static final String FRAMEWORK = System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk");
  static final String AAPT = System.getProperty("aapt", "aapt");

  public static void main(String[] a) throws Exception {
    List<String> main = split(a[0]), test = split(a[1]);
    test.removeAll(main);
    copySources();
    Path resRoot = T.resolve("aar-res"), gen = T.resolve("generated-sources/r");
    deleteTree(resRoot); deleteTree(gen);
    Map<String, String> macros = new HashMap<>();
    for (String aar : main) readMacros(aar, macros);
    List<String> aaptArgs = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay",
        "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-I", stub().toString(), "-S", "src/main/res"));
    if (Files.isDirectory(Paths.get("src/main/assets"))) aaptArgs.addAll(List.of("-A", "src/main/assets"));
    Set<String> libPackages = new LinkedHashSet<>();
    int index = 0;
    for (String aar : main) {   // in Maven's class-path order: with aapt 1 the first -S wins, app res first
      String name = String.format("%02d-%s", index++, Paths.get(aar).getFileName().toString().replaceFirst("\\.aar$", ""));
      Path res = resRoot.resolve(name);
      try (ZipFile z = new ZipFile(aar)) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) unjar(z.getInputStream(e), T.resolve("classes"));
          else if (n.equals("AndroidManifest.xml")) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            if (m.find()) libPackages.add(m.group(1));
          } else if (n.startsWith("res/")) {
            Path out = res.resolve(n.substring(4));
            Files.createDirectories(out.getParent());
            byte[] b = z.getInputStream(e).readAllBytes();
            if (n.endsWith(".xml") && !n.startsWith("res/raw")) b = fix(new String(b, StandardCharsets.UTF_8), n.startsWith("res/values"), macros).getBytes(StandardCharsets.UTF_8);
            Files.write(out, b);
          }
        }
      }
      if (Files.isDirectory(res)) { aaptArgs.add("-S"); aaptArgs.add(res.toString()); }
    }
    for (String aar : test)
      try (ZipFile z = new ZipFile(aar)) {
        for (ZipEntry e : Collections.list(z.entries()))
          if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) unjar(z.getInputStream(e), T.resolve("test-classes"));
      }
    Files.createDirectories(gen);
    aaptArgs.addAll(List.of("-J", gen.toString(), "-F", T.resolve("app.ap_").toString()));
    run(aaptArgs);

    // R classes for the libraries: subclasses of the app's R inner classes (static fields resolve through the superclass)
    String manifest = Files.readString(Paths.get("src/main/AndroidManifest.xml"));
    Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
    if (!pm.find()) throw new IllegalStateException("no package in src/main/AndroidManifest.xml");
    String app = pm.group(1);
    Path appR = gen.resolve(app.replace('.', '/')).resolve("R.java");
    String r = Files.readString(appR).replace("public static final class ", "public static class ");
    Files.writeString(appR, r);
    List<String> inner = new ArrayList<>();
    Matcher im = Pattern.compile("public static class (\\w+) \\{").matcher(r);
    while (im.find()) inner.add(im.group(1));
    libPackages.addAll(Arrays.asList(a[2].split(",")));
    libPackages.remove(app);
    for (String p : libPackages) {
      StringBuilder s = new StringBuilder("package " + p + ";\n\npublic final class R {\n");
      for (String c : inner) s.append("  public static final class ").append(c).append(" extends ").append(app).append(".R.").append(c).append(" {}\n");
      Path f = gen.resolve(p.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, s.append("}\n").toString());
    }

    // BuildConfig of the reader library (a release build)
    Path buildConfig = gen.resolve("co/belrovel/onereader/BuildConfig.java");
    Files.createDirectories(buildConfig.getParent());
    Files.writeString(buildConfig, "package co.belrovel.onereader;\n\npublic final class BuildConfig {\n  public static final boolean DEBUG = false;\n}\n");

    // Robolectric (binary resources) reads this from the test class path
    Path cfg = T.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
        + "\nandroid_resource_apk=" + T.resolve("app.ap_").toAbsolutePath() + "\nandroid_custom_package=" + app + "\n");
    System.out.println("AndroidRes: " + main.size() + " AARs, " + test.size() + " test-only AARs, R for " + app + " + " + libPackages.size() + " library packages");
  }

  // The build's own list of sources: the first commit's files come into the build as they compile
  static void copySources() throws IOException {
    Path src = Paths.get("src/main/java"), out = T.resolve("build-sources");
    deleteTree(out);
    Set<Path> files = new TreeSet<>();
    List<String> lines = Files.readAllLines(Paths.get("build-sources.txt"));
    for (String l : lines) {   // in order: a later line wins over an earlier one
        l = l.trim();
        if (l.isEmpty() || l.startsWith("#")) continue;
        boolean exclude = l.startsWith("!");
        Path p = src.resolve(exclude ? l.substring(1) : l);
        if (!Files.exists(p)) throw new IllegalStateException("build-sources.txt: no " + p);
        try (var w = Files.walk(p)) {
          for (Path f : (Iterable<Path>) w.filter(x -> x.toString().matches(".*\\.(kt|java)")).toList()::iterator)
            if (exclude) files.remove(f); else files.add(f);
        }
      }
    for (Path f : files) {
      Path dest = out.resolve(src.relativize(f));
      Files.createDirectories(dest.getParent());
      Files.copy(f, dest);
    }
    System.out.println("AndroidRes: " + files.size() + " source files in the build");
  }

  // What aapt 1 (Android 10) rejects in newer AARs, rewritten to what it accepts.
  static String fix(String x, boolean values, Map<String, String> macros) {
    for (int i = 0; i < 5 && x.contains("@macro/"); i++) {             // <macro> (aapt2 of Android 12+): inline its value
      Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(x);
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      x = m.appendTail(sb).toString();
    }
    if (!values) return x.replace("\"@id/", "\"@+id/");                 // forward references to ids declared later
    return x.replaceAll("(?s)\\s*<macro name=\"[^\"]+\">.*?</macro>", "")
        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")           // <id> tag
        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>") // fraction dimen
        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");  // android: attr re-declared with a format
  }

  static void readMacros(String aar, Map<String, String> macros) throws IOException {
    try (ZipFile z = new ZipFile(aar)) {
      for (ZipEntry e : Collections.list(z.entries()))
        if (e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
          Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL)
              .matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
          while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }
  }

  // Package "android" holding the public resources of android.R (compile SDK) that framework-res.apk lacks, same ids.
  static Path stub() throws Exception {
    if (!Files.isRegularFile(Paths.get(FRAMEWORK)))
      throw new IllegalStateException(FRAMEWORK + " missing: apt-get install aapt android-framework-res");
    Set<String> have = new HashSet<>();
    Process p = new ProcessBuilder(AAPT, "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
    Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/(\\S+):").matcher(new String(p.getInputStream().readAllBytes()));
    while (m.find()) have.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
    if (p.waitFor() != 0 || have.isEmpty()) throw new IllegalStateException("aapt dump resources " + FRAMEWORK + " failed");
    Map<String, String> body = Map.of("attr", "<attr name=\"%s\"/>", "color", "<color name=\"%s\">#ff808080</color>",
        "dimen", "<dimen name=\"%s\">0dp</dimen>", "string", "<string name=\"%s\"></string>", "bool", "<bool name=\"%s\">false</bool>",
        "integer", "<integer name=\"%s\">0</integer>", "id", "<item type=\"id\" name=\"%s\"/>", "style", "<style name=\"%s\"/>");
    StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    int n = 0;
    for (Map.Entry<String, String> t : new TreeMap<>(body).entrySet()) {
      java.lang.reflect.Field[] fields = Class.forName("android.R$" + t.getKey()).getFields();
      Map<Integer, Integer> typeIds = new HashMap<>();   // flagged (not yet final) APIs carry staged ids of another type: skip them
      for (java.lang.reflect.Field f : fields) typeIds.merge(f.getInt(null) >>> 16, 1, Integer::sum);
      int typeId = Collections.max(typeIds.entrySet(), Map.Entry.comparingByValue()).getKey();
      for (java.lang.reflect.Field f : fields) {
        if (f.getInt(null) >>> 16 != typeId || have.contains(t.getKey() + "/" + f.getName())) continue;
        String name = t.getKey().equals("style") ? f.getName().replace('_', '.') : f.getName();
        x.append("  ").append(String.format(t.getValue(), name))
         .append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t.getKey(), name, f.getInt(null)));
        n++;
      }
    }
    Path dir = T.resolve("android-stub"), apk = T.resolve("android-stub.apk");
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("res/values/public.xml"), x.append("</resources>\n").toString());
    Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    run(List.of(AAPT, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    System.out.println("AndroidRes: " + n + " framework resources of the compile SDK stubbed for aapt");
    return apk;
  }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; )   // the stub's ids lie past framework-res's entry counts: aapt warns, harmlessly
        if (!l.contains("entry count") && !l.contains("entryCount") && !l.contains("Package not found for resource")) System.out.println(l);
    }
    if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
  }

  static void unjar(InputStream in, Path dest) throws IOException {
    try (ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) continue;
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static List<String> split(String s) {
    List<String> l = new ArrayList<>();
    for (String x : s.split(File.pathSeparator)) if (x.endsWith(".aar")) l.add(x);
    return l;
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (var w = Files.walk(d)) { w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
  }
}
