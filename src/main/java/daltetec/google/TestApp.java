/*
 * Runs a Document AI processor once against a local image or PDF from the command line. It builds
 * an intelligent Document AI profile from the arguments and a service-account key file,
 * initializes the engine's static state, and then either splits the document or extracts entities
 * depending on the processor type. The two executors it creates are shut down when it finishes.
 */
package daltetec.google;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miriria.tc.model.object.RecognitionEngine;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import scanclient.model.UuidUtil;
import scanclient.model.index.OCRProfile;
import scanclient.util.EncryptUtils;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.engines.docsplit.IntelligentDocSplitterResponse;
import daltetec.extract.GoogleDocumentAIProcessorType;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.google.documentai.GoogleDocumentAIEngineV1;
import com.miriria.resources.DirResource;
import daltetec.util.resource.FileSystemDirResource;
import daltetec.util.resource.FileSystemResource;

public class TestApp {
    public static void main(String[] args) throws Exception {
        // Expected order: processor id, processor type (an enum constant name), key file path,
        // document path.
        if (args.length != 4) {
            throw new IllegalArgumentException("Need 4 program arguments: processorId, processorType, jsonKeyFilePath, IMAGE  path");
        }

        // Single-threaded executors are enough for one document. They are shut down in the
        // `finally` block so the JVM can exit even when a step throws.
        ScheduledExecutorService ioBoundExecutor = Executors.newSingleThreadScheduledExecutor();
        ScheduledExecutorService cpuBoundExecutor = Executors.newSingleThreadScheduledExecutor();

        try {
            OCRProfile profile = new OCRProfile();
            profile.setIncludesEntities(true);
            profile.setIncludesOcr(true);
            profile.setIntelligent(true);
            profile.setIncludesResponse(true);

            profile.setEngine(RecognitionEngine.DOCUMENTAI_GOOGLE);
            profile.setName("TestGoogleDocAI");

            String processorId = args[0];
            String processorType = args[1];

            File jsonKeyFilePath = new File(args[2]);
            File doc = new File(args[3]);
            FileType docType = FileType.detect(doc);
            String projectId = null;

            // Only supported images and PDFs are accepted. Anything else is rejected before the
            // key file is read.
            if (!FileType.isSupportedImage(docType) && FileType.PDF != docType) {
                throw new IllegalArgumentException(String.format("Doc type '%s' is unsupported", FileUtils.extractFileExtension(doc.getAbsolutePath())));
            }

            Gson gson = new GsonBuilder().create();
            // The key file is parsed as JSON only to take its `project_id`. The whole file is also
            // stored, encrypted, as the API key parameter below.
            try (Reader r = new FileReader(jsonKeyFilePath)) {
                Map<String, String> map = gson.fromJson(r, Map.class);
                projectId = map.get("project_id");
            }

            profile.addParameter("docai_location", "us");
            profile.addParameter("docai_bucket", "documentai-test-iac");
            profile.addParameter("docai_project_id", projectId);
            profile.addParameter("docai_apikey", EncryptUtils.encryptString(FileUtils.readFromFile(jsonKeyFilePath)));
            profile.addParameter("docai_processor_id", processorId);
            profile.addParameter("docai_processor_type", processorType);

            // Must run before `build` and before any request, as
            // `GoogleOcrPluginFactory.initialize` does in the plugin. A consumer count of 1
            // suffices here.
            GoogleDocumentAIEngineV1.initializeStatic(1);

            // Mirrors `createIntelligentEngine` with its default retry values, wiring the
            // executors directly instead of reading them from a properties map.
            GoogleDocumentAIEngineV1 engine = (GoogleDocumentAIEngineV1) new GoogleDocumentAIEngineV1.BuilderExtraction(profile)
                    .setIoExecutor(ioBoundExecutor)
                    .setCpuExecutor(cpuBoundExecutor)
                    .setRetryTimeWait(30)
                    .setMaxRetryCount(10)
                    .build();

            String taskId = UuidUtil.generateUuid();
            System.out.printf("Using taskId=%s", taskId);
            // `valueOf` throws `IllegalArgumentException` unless the second argument exactly
            // matches a constant name.
            GoogleDocumentAIProcessorType procTypeEnum = GoogleDocumentAIProcessorType.valueOf(processorType);
            // Lending and procurement processors take the splitting path. Every other type takes
            // entity extraction.
            if (procTypeEnum == GoogleDocumentAIProcessorType.LENDING || procTypeEnum == GoogleDocumentAIProcessorType.PROCUREMENT) {
                // `get` blocks until the asynchronous result is ready, so `main` only returns
                // after the engine has finished.
                IntelligentDocSplitterResponse splitterResponse = engine.splitDocument(taskId,
                        List.of(new Pair<>(new FileSystemResource(doc), ImageUtils.getRenditionSizes(doc))), null).get();

                System.out.println("RESULT:");
                System.out.println(gson.toJson(splitterResponse.splitterResult.splits));
            } else {
                // Extraction needs the document's rendition sizes and writes its results into the
                // current working directory.
                List<RenditionInfo> renditionInfos = ImageUtils.getRenditionSizes(doc);
                DirResource resultsDir = new FileSystemDirResource(new File("."));

                IntelligentExtractionResults extractionResponse = engine.extractEntitiesForDocument(taskId,
                        List.of(new Pair<>(new FileSystemResource(doc), renditionInfos)), resultsDir).get();
                System.out.println("RESULTS ARE GENERATED UNDER " + resultsDir.getURI());
            }
        } finally {
            ioBoundExecutor.shutdown();
            cpuBoundExecutor.shutdown();
        }
    }
}
