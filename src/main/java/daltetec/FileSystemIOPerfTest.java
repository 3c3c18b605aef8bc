/*
 * Measures how long it takes to save one in-memory test image into a chosen directory with each
 * native IO method, optionally from several threads at once. main first lets parseArgs fill the
 * static settings, then builds a single filled bitmap that every thread and method reads. Each
 * thread runs every method in turn, times repeated saves, and adds its average into a shared map
 * under a lock. The per-method sums are divided by the thread count and passed to
 * decideBestOptionAndSuggest, which prints the first method in a fixed preference order that meets
 * its thresholds.
 */
package daltetec;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import daltetec.freeimage.FreeImageHelper;
import daltetec.freeimage.Watermarker;
import daltetec.graphics.Freeable;

/**
 * Helper program measuring how fast images are written to a file system with each native IO method.
 */
public class FileSystemIOPerfTest {

       /**
        * Defaults are kept apart from the working values so that printUsage can show them even
        * after options have overridden the working fields.
        */
       static int DEF_repeatCount = 3;
       static int DEF_threadCount = 1;
       static int DEF_imageSize = 3000;
       static int DEF_imageBpp = 24;

       /**
        * Working settings start at the defaults and are replaced only when parseArgs finds a
        * matching option; parseArgs must run before anything reads them.
        */
       static int repeatCount = DEF_repeatCount;
       static int threadCount = DEF_threadCount;
       static int imageSize = DEF_imageSize;
       static int imageBpp = DEF_imageBpp;

       /**
        * Stays null until parseArgs has checked that the first argument names an existing
        * directory.
        */
       static File argDir = null;

       public static void main(String[] args) throws IOException {
              parseArgs(args);
              File dir = argDir;
              printLine(String.format("Starting: dir='%s', repeat-count=%d, image-size=%d, image-bpp=%d, thead-count=%d",
                      argDir, repeatCount, imageSize, imageBpp, threadCount));

              int format = 18; // FreeImage TIFF format
              int flags = 2048; // FreeImage TIFF save flags

              // Built once and shared read-only by all threads and methods, so every timing saves
              // the same pixels.
              Freeable<Pointer> img = createInMemoryBitmap(imageSize, imageSize, imageBpp);

              // Each method maps to the sum of the per-thread averages; threads update it
              // concurrently, so every write goes through accumLock.
              Map<FreeImageHelper.NIOMethod, Float> accum = new HashMap<>();
              // Starts threadCount threads that each run the callback with their own name, then
              // blocks until all have counted down the latch. A negative thread count makes the
              // CountDownLatch constructor throw before any thread starts.
              Consumer<Consumer<String>> fnRunParallel = fnCb -> {
                     final CountDownLatch done = new CountDownLatch(threadCount);
                     for (int i = 1; i <= threadCount; ++i) {
                            // Names look like thread-01 or thread-12; the name also picks each
                            // thread's output file, so parallel threads never write the same file.
                            final String threadName = String.format("thread-%02d", i);
                            new Thread(() -> {
                                   try {
                                          fnCb.accept(threadName);
                                   } catch (Throwable err) {
                                          System.err.println(err.getMessage());
                                          err.printStackTrace();
                                   }
                                   // countDown sits after the try/catch, so a thread that fails
                                   // still releases the latch and await cannot hang on it.
                                   done.countDown();

                            }, threadName).start();
                     }

                     try {
                            // If this wait is interrupted, the stack trace is printed and main
                            // goes on with whatever sums exist so far.
                            done.await(); // wait here for all threads to finish
                     } catch (Exception ex) {
                            ex.printStackTrace();
                     }
              };

              Object accumLock = new Object();

              // Each thread walks every NIOMethod in enum declaration order.
              fnRunParallel.accept(threadName -> { // execute for each thread

                     Arrays.stream(FreeImageHelper.NIOMethod.values())
                             .forEach(method -> { // execute for each native IO method
                                    // The method is set before the timing call so that the saves
                                    // in getAverageMsForSavingToFile use it.
                                    FreeImageHelper.setNIOMethod(method);

                                    float result = getAverageMsForSavingToFile(repeatCount, img.getValue(), dir, threadName, format, flags);

                                    // The read-then-put on the HashMap must happen atomically,
                                    // otherwise two threads could read the same previous sum and
                                    // one addition would be lost.
                                    synchronized (accumLock) {
                                           Float prev = accum.getOrDefault(method, 0f);
                                           accum.put(method, prev + result);
                                    }

                                    System.out.println(String.format("  %s: %s -> %.2f", threadName, method.name().toLowerCase(), result));
                             });
              });

              // Gives the mean of the per-thread averages; for example, 120 ms and 180 ms from two
              // threads become 300 / 2 = 150 ms.
              Map<FreeImageHelper.NIOMethod, Float> final_result = accum.keySet().stream()
                      .collect(Collectors.toMap(method -> method, method -> accum.get(method) / threadCount));
              // With one thread these averages equal the per-thread lines already printed, so the
              // summary appears only for two or more threads.
              if (threadCount > 1) {
                     printLine("\nAverage per method for all threads:");
                     Arrays.stream(FreeImageHelper.NIOMethod.values())
                             .forEach(method -> printLine(String.format("  %s -> %.2f", method.name().toLowerCase(), final_result.get(method))));
              }
              decideBestOptionAndSuggest(final_result);
              System.exit(0);
       }

       /**
        * Maps the format code to a file extension, rejecting any other code before a file is
        * written. It then saves repeatCount times, measuring each save in wall-clock milliseconds.
        * The result is the float mean: saves of 40, 50 and 60 ms give 150 / 3 = 50.0. A repeat
        * count of 0 gives 0 / 0 as a float, which is NaN.
        */
       static float getAverageMsForSavingToFile(int repeatCount, Pointer dibOrInputPages, File dir, String threadName, int fif, int flags) {
              long total = 0;
              String formatName;
              switch (fif) {
                     case 2: // FreeImage JPEG format
                            formatName = "jpg";
                            break;
                     case 18: // FreeImage TIFF format
                            formatName = "tif";
                            break;
                     default:
                            throw new IllegalArgumentException("unsupported fifFormat: " + fif);
              }
              // Including the thread name keeps concurrent threads from writing to the same file
              // in the shared directory.
              File targetFile = new File(dir, "miriria-perftest-" + threadName + "." + formatName);
              for (int i = 0; i < repeatCount; ++i) {
                     long start = System.currentTimeMillis();
                     FreeImageHelper.saveToFile(fif, dibOrInputPages, targetFile, flags);
                     total += System.currentTimeMillis() - start;
                     // Deleting after every save makes each repetition create a new file rather
                     // than overwrite an existing one; the boolean result is ignored.
                     targetFile.delete();
              }
              return (float) total / repeatCount;
       }

       /**
        * The first argument must be an existing directory, otherwise the JVM exits with -1
        * (missing) or -2 (not a directory). Each later argument is matched by prefix after
        * trimming, and its value is the text after the first '='. Unknown arguments are ignored,
        * and a repeated option keeps its last value. Without an '=', indexOf gives -1, so the
        * whole argument is parsed, fails, and the program exits with -3.
        */
       static void parseArgs(String[] args) {

              if (args.length < 1) {
                     System.err.println("Need output directory as first argument.");
                     printUsage();
                     System.exit(-1);
              }

              argDir = new File(args[0]);
              if (!argDir.exists() || !argDir.isDirectory()) {
                     System.err.println("Output directory does not exist or is not a directory.");
                     printUsage();
                     System.exit(-2);
              }

              if (args.length > 1) {
                     for (int i = 1; i < args.length; ++i) {
                            final String arg = args[i];
                            if (arg.trim().startsWith("--repeat-count")) {
                                   try {
                                          repeatCount = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                                   } catch (Exception ex) {
                                          System.err.println(String.format("Incorrect argument '%s' - %s", arg, ex.getMessage()));
                                          printUsage();
                                          System.exit(-3);
                                   }
                            } else if (arg.trim().startsWith("--thread-count")) {
                                   try {
                                          threadCount = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                                   } catch (Exception ex) {
                                          System.err.println(String.format("Incorrect argument '%s' - %s", arg, ex.getMessage()));
                                          printUsage();
                                          System.exit(-3);
                                   }
                            } else if (arg.trim().startsWith("--image-size")) {
                                   try {
                                          imageSize = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                                   } catch (Exception ex) {
                                          System.err.println(String.format("Incorrect argument '%s' - %s", arg, ex.getMessage()));
                                          printUsage();
                                          System.exit(-3);
                                   }
                            } else if (arg.trim().startsWith("--image-bpp")) {
                                   try {
                                          imageBpp = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                                          // Any other bit depth is thrown into the same catch, so
                                          // it also ends with exit code -3.
                                          if (!(imageBpp == 1 || imageBpp == 8 || imageBpp == 24 || imageBpp == 32)) {
                                                 throw new RuntimeException("invalid bpp");
                                          }
                                   } catch (Exception ex) {
                                          System.err.println(String.format("Incorrect argument '%s' - %s", arg, ex.getMessage()));
                                          printUsage();
                                          System.exit(-3);
                                   }
                            }

                     }
              }

       }

       /**
        * Allocates the bitmap with the given size, depth and channel masks, fills it with the
        * colour held in a 4-byte buffer, then draws the watermark text 100 times. The result is
        * wrapped as a Freeable.
        */
       static Freeable<Pointer> createInMemoryBitmap(int width, int height, int bpp) {
              // red, green and blue channel masks
              Pointer dib = FreeImageHelper.fiLib.FreeImage_Allocate(width, height, bpp, 0xFF0000, 0x00FF00, 0x0000FF);

              Pointer white = new Memory(4);
              // The buffer is set with all bits on, which the code treats as white.
              white.setInt(0, 0xffffffff);
              FreeImageHelper.fiLib.FreeImage_FillBackground(dib, white, 0);
              // Repeated watermarking means the saved image is not a single flat colour.
              for (int i = 0; i < 100; i++) { // we just want some "data" in the image
                     Watermarker.watermarkTransparency(dib, "Sample Performance Test Image");
              }
              return FreeImageHelper.toFreeable(dib);
       }

       /**
        * Tests candidates in a fixed order and prints only the first that qualifies. For a
        * candidate, it takes the largest percentage by which its time exceeds any method's time.
        * Since comparing it with itself gives 0, that value is never negative, and it is 0 for the
        * fastest method. For example, 1010 ms against a best of 1000 ms is 1.0%, which qualifies;
        * 1020 ms is 2.0%, which is not below 2.0 and not under 500 ms, so it is rejected.
        */
       static void decideBestOptionAndSuggest(Map<FreeImageHelper.NIOMethod, Float> results) {
              printLine("");
              Function<FreeImageHelper.NIOMethod, Boolean> suggest = chosen -> {
                     float chosenMs = results.get(chosen);
                     double leastDiffPercent = results.values().stream().mapToDouble(ms -> (chosenMs - ms) / ms * 100).max().getAsDouble();
                     if (leastDiffPercent < 2.0 || chosenMs < 500.0f) { // 500 ms = half a second
                            printLine(String.format("Image-Native-IO (imagenio) type '%s' seems to be the preferred choice for this file system.", chosen.name().toLowerCase()));
                            // The direct-memory advice is printed only when the off-heap method is
                            // the one suggested.
                            if (chosen == FreeImageHelper.NIOMethod.MemoryOffHeap) {
                                   printLine("Please add this VM parameter to your startup script: '-XX:MaxDirectMemorySize=1G'");
                            }
                            return true;
                     }
                     return false;
              };

              // suggest the first method that qualifies, in order of preference
              if (suggest.apply(FreeImageHelper.NIOMethod.Native)) {
                     // Native suggested
              } else if (suggest.apply(FreeImageHelper.NIOMethod.Wrapped)) {
                     // Wrapped suggested
              } else if (suggest.apply(FreeImageHelper.NIOMethod.MemoryHeap)) {
                     // MemoryHeap suggested
              } else if (suggest.apply(FreeImageHelper.NIOMethod.MemoryOffHeap)) {
                     // MemoryOffHeap suggested
              } else if (suggest.apply(FreeImageHelper.NIOMethod.MemoryCache)) {
                     // MemoryCache suggested
              } else {
                     printLine("Please choose the Image-Native-IO (imagenio) type that seems to produce the best results");
              }
       }

       /**
        * Shows the DEF_ defaults, not the current working values.
        */
       static void printUsage() {
              printLine("Usage:");
              printLine(FileSystemIOPerfTest.class.getName() + " <directory> [options]");
              printLine("  --repeat-count=nr        Number of repetitions for each write; default " + DEF_repeatCount);
              printLine("  --thread-count=nr        Number of parallel threads; default " + DEF_threadCount);
              printLine("  --image-size=nr          Number of pixels along each size for the test image that is used; default " + DEF_imageSize);
              printLine("  --image-bpp=[1|8|24|32]  bits-per-pixel of test image; default " + DEF_imageBpp);
              printLine("");
       }

       static void printLine(String s) {
              System.out.println(s);
       }

}
