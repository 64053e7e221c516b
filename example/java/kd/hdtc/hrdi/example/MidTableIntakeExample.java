/*
 * The host's part, and no more: seeds the platform stand-in with the rows of an input file, then
 * hands one mid-table batch to the module (validate, transfer with default values, save) and
 * prints the saved mid-table rows. Usage: MidTableIntakeExample [input.json], default
 * example/input.json.
 */
package kd.hdtc.hrdi.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;

/**
 * Runs one mid-table batch as the host would.
 */
public class MidTableIntakeExample {

    public static void main(String[] args) throws IOException {
        String path = args.length > 0 ? args[0] : "example/input.json";
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        input.getJSONObject("seed").forEach((entity, rows) -> SaveServiceHelper.save(((List<?>) rows).stream()
                .map(row -> toObject(entity, (Map<?, ?>) row)).toArray(DynamicObject[]::new)));
        JSONObject batch = input.getJSONObject("batch");
        String midTable = batch.getString("midTable");
        String batchNumber = batch.getString("batchNumber");
        List<Map<String, Object>> rows = batch.getJSONArray("rows").stream()
                .map(row -> (Map<String, Object>) row).collect(Collectors.toList());
        IMidTableDomainService service = ServiceFactory.getService(IMidTableDomainService.class);
        try {
            service.syncMidTableValidate(midTable, rows);
            service.saveMidTableData(service.transferMidTableDyn(midTable, batchNumber, batch.getString("sourceSys"), rows));
        } catch (OpenApiException exception) {
            System.out.println("error: " + exception.getMessage());
            System.exit(1);
        }
        Stream.of(DataStore.load(midTable, new QFilter[]{new QFilter("hrdibatchnumber", QCP.equals, batchNumber)}))
                .sorted(Comparator.comparingLong(row -> row.getLong("hrdisequence")))
                .forEach(row -> System.out.println(row.getDataEntityType().getProperties().stream().map(IMetadata::getName)
                        .map(field -> field + "=" + row.get(field)).collect(Collectors.joining(", "))));
    }

    /**
     * A seed row: plain values, basedata by primary key, entries as lists of rows (the tests seed
     * through it too).
     */
    public static DynamicObject toObject(String entity, Map<?, ?> row) {
        DynamicObject dy = DataStore.newObject(entity);
        fill(dy, row);
        return dy;
    }

    private static void fill(DynamicObject dy, Map<?, ?> row) {
        row.forEach((field, value) -> {
            if (value instanceof List) {
                ((List<?>) value).forEach(entryRow -> fill(dy.getDynamicObjectCollection((String) field).addNew(), (Map<?, ?>) entryRow));
            } else {
                dy.set((String) field, value);
            }
        });
    }
}
