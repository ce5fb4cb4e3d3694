import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * 构建步骤：把 AAR 中的 classes.jar 与 libs/*.jar 解到 class 目录（Maven 不会把 AAR 放进 class path），
 * 同时做 Jetifier 的事：旧库字节码里的 android.support.* 引用改成 androidx.* / material 的名字。
 * 用法: java tools/AarClasses.java <aar目录> <输出class目录>
 */
public class AarClasses {

    /** 旧名前缀 → 新名前缀（按顺序匹配，长的在前） */
    static final String[][] SUPPORT_MAP = {
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/util/", "androidx/collection/"},
            {"android/support/v4/widget/", "androidx/core/widget/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
            {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
            {"android/support/v7/widget/StaggeredGridLayoutManager", "androidx/recyclerview/widget/StaggeredGridLayoutManager"},
            {"android/support/v7/widget/DividerItemDecoration", "androidx/recyclerview/widget/DividerItemDecoration"},
            {"android/support/v7/widget/DefaultItemAnimator", "androidx/recyclerview/widget/DefaultItemAnimator"},
            {"android/support/v7/widget/SimpleItemAnimator", "androidx/recyclerview/widget/SimpleItemAnimator"},
            {"android/support/v7/widget/LinearSmoothScroller", "androidx/recyclerview/widget/LinearSmoothScroller"},
            {"android/support/v7/widget/LinearSnapHelper", "androidx/recyclerview/widget/LinearSnapHelper"},
            {"android/support/v7/widget/PagerSnapHelper", "androidx/recyclerview/widget/PagerSnapHelper"},
            {"android/support/v7/widget/SnapHelper", "androidx/recyclerview/widget/SnapHelper"},
            {"android/support/v7/widget/OrientationHelper", "androidx/recyclerview/widget/OrientationHelper"},
            {"android/support/v7/widget/helper/ItemTouchHelper", "androidx/recyclerview/widget/ItemTouchHelper"},
            {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
            {"android/support/v7/app/", "androidx/appcompat/app/"},
            {"android/support/v7/view/", "androidx/appcompat/view/"},
            {"android/support/v7/widget/", "androidx/appcompat/widget/"},
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/TabLayout", "com/google/android/material/tabs/TabLayout"},
            {"android/support/design/widget/TabItem", "com/google/android/material/tabs/TabItem"},
            {"android/support/design/widget/FloatingActionButton", "com/google/android/material/floatingactionbutton/FloatingActionButton"},
            {"android/support/design/widget/Snackbar", "com/google/android/material/snackbar/Snackbar"},
            {"android/support/design/widget/BaseTransientBottomBar", "com/google/android/material/snackbar/BaseTransientBottomBar"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CollapsingToolbarLayout", "com/google/android/material/appbar/CollapsingToolbarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/design/widget/BottomNavigationView", "com/google/android/material/bottomnavigation/BottomNavigationView"},
            {"android/support/design/widget/NavigationView", "com/google/android/material/navigation/NavigationView"},
            {"android/support/design/widget/TextInput", "com/google/android/material/textfield/TextInput"},
            {"android/support/design/widget/BottomSheet", "com/google/android/material/bottomsheet/BottomSheet"},
            {"android/support/design/", "com/google/android/material/"},
    };

    /**
     * Expects two arguments: the AAR directory and the output class directory. The output
     * directory is created before the input is checked, so an absent AAR directory still leaves an
     * empty output directory behind and the program exits normally.
     */
    public static void main(String[] args) throws IOException {
        Path aarDir = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        if (!Files.isDirectory(aarDir)) {
            return;
        }
        List<Path> aars = new ArrayList<>();
        // The AARs are not sorted, and Files.write replaces existing files, so when two jars
        // contain the same entry path the one unpacked last wins.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
            ds.forEach(aars::add);
        }
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Enumeration<? extends ZipEntry> en = zip.entries();
                while (en.hasMoreElements()) {
                    ZipEntry e = en.nextElement();
                    String n = e.getName();
                    // Only the top-level classes.jar and jars under libs/ are taken; every other
                    // entry of the AAR is ignored here.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unjar(in, out);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads one jar from a stream and writes its file entries under out, keeping their paths. The
     * ZipInputStream is not closed here; the caller's try block closes the underlying entry
     * stream.
     */
    static void unjar(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            String n = e.getName();
            // Directory entries and META-INF content are skipped, except *.kotlin_module files,
            // which are kept at their META-INF path.
            if (e.isDirectory() || (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module"))) {
                continue;
            }
            byte[] data = zin.readAllBytes();
            // Classes already in androidx/, android/support/ or com/google/android/material/ are
            // written unchanged, as are non-class files; every other .class file goes through
            // jetify.
            if (n.endsWith(".class") && !n.startsWith("androidx/") && !n.startsWith("android/support/") && !n.startsWith("com/google/android/material/")) {
                data = jetify(data);
            }
            Path p = out.resolve(n);
            Files.createDirectories(p.getParent());
            Files.write(p, data);
        }
    }

    /** 改写常量池中的 Utf8 项 */
    static byte[] jetify(byte[] cls) throws IOException {
        // Parses the class file only as far as the end of the constant pool: magic (4 bytes),
        // minor and major version (2 each), then the pool count, all copied to the output as read.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        // The extra 256 bytes of initial capacity leave room for replaced names being longer; the
        // stream grows anyway if needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(cls.length + 256);
        DataOutputStream o = new DataOutputStream(bos);
        o.writeInt(in.readInt());
        o.writeShort(in.readUnsignedShort());
        o.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        o.writeShort(count);
        boolean changed = false;
        // Pool indices run from 1 to count-1, as in the class file format; for each entry the loop
        // copies its tag and then its payload according to that tag.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            o.writeByte(tag);
            switch (tag) {
                // Tag 1 is a Utf8 entry. DataInput.readUTF and DataOutput.writeUTF use the same
                // u2-length modified UTF-8 encoding as class files, so an unchanged string is
                // written back byte for byte.
                case 1:
                    String s = in.readUTF();
                    String r = s;
                    // Each SUPPORT_MAP pair is applied to the whole string in table order with
                    // String.replace, so a descriptor naming several classes gets all of them
                    // renamed. Longer prefixes come first: "Landroid/support/v4/view/ViewPager;"
                    // becomes "Landroidx/viewpager/widget/ViewPager;" before the shorter
                    // "android/support/v4/view/" rule is reached, and by then it no longer
                    // contains that prefix.
                    if (s.contains("android/support/")) {
                        for (String[] m : SUPPORT_MAP) {
                            r = r.replace(m[0], m[1]);
                        }
                        changed |= !r.equals(s);
                    }
                    o.writeUTF(r);
                    break;
                // These tags carry a 4-byte payload (two u2 indexes or one u4 value), copied as
                // one int.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    o.writeInt(in.readInt());
                    break;
                // Long and double constants are 8 bytes and take two pool slots, so the index is
                // advanced once more.
                case 5: case 6:
                    o.writeLong(in.readLong());
                    i++;
                    break;
                // These tags carry one u2 index.
                case 7: case 8: case 16: case 19: case 20:
                    o.writeShort(in.readUnsignedShort());
                    break;
                // Tag 15 carries a one-byte kind followed by a u2 index.
                case 15:
                    o.writeByte(in.readUnsignedByte());
                    o.writeShort(in.readUnsignedShort());
                    break;
                // With any other tag the entry length is unknown and parsing cannot go on; the
                // IOException propagates out through unjar and main.
                default:
                    throw new IOException("bad constant pool tag " + tag);
            }
        }
        // When no string changed, the original array is returned and the partly built copy is
        // discarded.
        if (!changed) {
            return cls;
        }
        // Everything after the pool refers to pool entries by index, not by byte offset, so it is
        // copied as is even when Utf8 entries changed length.
        o.write(in.readAllBytes());
        o.flush();
        return bos.toByteArray();
    }
}
