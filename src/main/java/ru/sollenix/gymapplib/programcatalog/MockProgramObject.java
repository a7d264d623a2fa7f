/*
 * Holds the parsed program catalog as five flat lists plus an update time, linked by ids. Days
 * point to programs through programId, and exercise entries point to days through dayId and to
 * exercises through exerciseId. Link entries pair a programId with a tagId. Serializer fills every
 * list from top-level JSON keys and sorts days and exercise entries by sortId. The lookup methods
 * scan these lists linearly, so they need the lists set first, which deserialization does.
 */
package ru.sollenix.gymapplib.programcatalog;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;

public class MockProgramObject {

    private List<MockProgram> programList;
    private List<MockProgramDay> programDayList;
    private List<MockProgramExercise> mockProgramExercisesList;
    private List<MockProgramTag> mockProgramTagList;
    private List<MockProgramToTag> mockProgramToTagList;
    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<MockProgram> getProgramList() {
        return programList;
    }

    public void setProgramList(List<MockProgram> programList) {
        this.programList = programList;
    }

    public List<MockProgramDay> getProgramDayList() {
        return programDayList;
    }

    public void setProgramDayList(List<MockProgramDay> programDayList) {
        this.programDayList = programDayList;
    }

    public List<MockProgramExercise> getMockProgramExercisesList() {
        return mockProgramExercisesList;
    }

    public void setMockProgramExercisesList(List<MockProgramExercise> mockProgramExercisesList) {
        this.mockProgramExercisesList = mockProgramExercisesList;
    }

    public List<MockProgramTag> getMockProgramTagList() {
        return mockProgramTagList;
    }

    public void setMockProgramTagList(List<MockProgramTag> mockProgramTagList) {
        this.mockProgramTagList = mockProgramTagList;
    }

    public List<MockProgramToTag> getMockProgramToTagList() {
        return mockProgramToTagList;
    }

    public void setMockProgramToTagList(List<MockProgramToTag> mockProgramToTagList) {
        this.mockProgramToTagList = mockProgramToTagList;
    }

    /**
     * Builds the object field by field from named keys, so JSON keys and field names differ; for
     * example, "program_day" fills programDayList. Every key read is required: JsonObject.get
     * returns null for a missing key, so the chained getAs call throws and the whole parse fails.
     */
    public static class Serializer implements JsonDeserializer<MockProgramObject> {

        private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        @Override
        public MockProgramObject deserialize(JsonElement json, Type typeOfT,
                                             JsonDeserializationContext context) throws JsonParseException {
            MockProgramObject mockProgramObject = new MockProgramObject();
            JsonObject jsonObject = json.getAsJsonObject();

            // update_time is read as a long and stored unchanged; nothing here compares or
            // converts it.
            mockProgramObject.setUpdateTime(jsonObject.get("update_time").getAsLong());

            JsonArray programJsonArray = jsonObject.get("program").getAsJsonArray();
            List<MockProgram> programList = new ArrayList<>();
            // Program entries keep their JSON order, since this list is never sorted.
            for (JsonElement jsonElement : programJsonArray) {
                JsonObject jsonObject1 = jsonElement.getAsJsonObject();
                MockProgram program = new MockProgram();
                program.setId(jsonObject1.get("id").getAsLong());
                program.setName(jsonObject1.get("name").getAsString());
                program.setContent(jsonObject1.get("content").getAsString());
                program.setPhoto(jsonObject1.get("photo").getAsString());
                program.setDeleted(jsonObject1.get("is_deleted").getAsBoolean());
                programList.add(program);
            }
            mockProgramObject.setProgramList(programList);

            JsonArray programDayJsonArray = jsonObject.get("program_day").getAsJsonArray();
            List<MockProgramDay> programDayList = new ArrayList<>();
            for (JsonElement jsonElement : programDayJsonArray) {
                JsonObject jsonObject1 = jsonElement.getAsJsonObject();
                MockProgramDay programDay = new MockProgramDay();
                programDay.setId(jsonObject1.get("id").getAsLong());
                programDay.setName(jsonObject1.get("name").getAsString());
                programDay.setDescription(jsonObject1.get("description").getAsString());
                programDay.setProgramId(jsonObject1.get("program_id").getAsLong());
                programDay.setSortId(jsonObject1.get("sort_id").getAsLong());
                programDay.setDeleted(jsonObject1.get("is_deleted").getAsBoolean());
                programDayList.add(programDay);
            }
            // Collections.sort is stable, so days with equal sortId keep their JSON order. The
            // list is ordered by sortId across all programs, not grouped per program, so one
            // program's days come out in sortId order after filtering by programId. If either
            // sortId is null, the comparator returns 0 and leaves that pair as found.
            Collections.sort(programDayList, new Comparator<MockProgramDay>() {
                @Override
                public int compare(MockProgramDay o1, MockProgramDay o2) {
                    return o1.getSortId() != null && o2.getSortId() != null ?
                            o1.getSortId().compareTo(o2.getSortId()) : 0;
                }
            });
            mockProgramObject.setProgramDayList(programDayList);

            JsonArray programExerciseJsonArray = jsonObject.get("program_exercise").getAsJsonArray();
            List<MockProgramExercise> mockProgramExerciseList = new ArrayList<>();
            for (JsonElement element : programExerciseJsonArray) {
                JsonObject jsonObject1 = element.getAsJsonObject();
                MockProgramExercise mockProgramExercise = new MockProgramExercise();
                mockProgramExercise.setId(jsonObject1.get("id").getAsLong());
                mockProgramExercise.setExerciseId(jsonObject1.get("exercise_id").getAsLong());
                mockProgramExercise.setDayId(jsonObject1.get("day_id").getAsLong());
                mockProgramExercise.setComment(jsonObject1.get("comment").getAsString());
                mockProgramExercise.setSortId(jsonObject1.get("sort_id").getAsLong());
                mockProgramExercise.setDeleted(jsonObject1.get("is_deleted").getAsBoolean());
                mockProgramExerciseList.add(mockProgramExercise);
            }
            // Exercise entries get the same stable sortId order. extractExerciseIdFromProgramDay
            // relies on this order, since it does not sort.
            Collections.sort(mockProgramExerciseList, new Comparator<MockProgramExercise>() {
                @Override
                public int compare(MockProgramExercise o1, MockProgramExercise o2) {
                    return o1.getSortId() != null && o2.getSortId() != null ?
                            o1.getSortId().compareTo(o2.getSortId()) : 0;
                }
            });
            mockProgramObject.setMockProgramExercisesList(mockProgramExerciseList);

            JsonArray programTagJsonArray = jsonObject.get("program_tag").getAsJsonArray();
            List<MockProgramTag> mockProgramTagList = new ArrayList<>();
            // Tags and program-to-tag links keep their JSON order.
            for (JsonElement element : programTagJsonArray) {
                JsonObject jsonObject1 = element.getAsJsonObject();
                MockProgramTag mockProgramTag = new MockProgramTag();
                mockProgramTag.setId(jsonObject1.get("id").getAsLong());
                mockProgramTag.setName(jsonObject1.get("name").getAsString());
                mockProgramTag.setTypeId(jsonObject1.get("type_id").getAsLong());
                mockProgramTag.setDeleted(jsonObject1.get("is_deleted").getAsBoolean());
                mockProgramTagList.add(mockProgramTag);
            }
            mockProgramObject.setMockProgramTagList(mockProgramTagList);

            JsonArray programToTagJsonArray = jsonObject.get("program_to_tag").getAsJsonArray();
            List<MockProgramToTag> mockProgramToTagList = new ArrayList<>();
            for (JsonElement element : programToTagJsonArray) {
                JsonObject jsonObject1 = element.getAsJsonObject();
                MockProgramToTag mockProgramToTag = new MockProgramToTag();
                mockProgramToTag.setId(jsonObject1.get("id").getAsLong());
                mockProgramToTag.setProgramId(jsonObject1.get("program_id").getAsLong());
                mockProgramToTag.setTagId(jsonObject1.get("tag_id").getAsLong());
                mockProgramToTag.setDeleted(jsonObject1.get("is_deleted").getAsBoolean());
                mockProgramToTagList.add(mockProgramToTag);
            }
            mockProgramObject.setMockProgramToTagList(mockProgramToTagList);

            return mockProgramObject;
        }
    }

    /**
     * Returns the catalog exercise ids of entries whose dayId equals tr_id, ordered by sortId.
     * Matches are copied into a new list and sorted again, so the result does not depend on the
     * stored list's order. For example, entries for day 5 with (sortId, exerciseId) pairs (3, 40),
     * (1, 10) and (2, 20) give [10, 20, 40]. The ids are returned as stored in the catalog,
     * without the database mapping that extractExerciseIdFromProgramDay applies.
     */
    public List<Long> extractExerciseIdFromProgramDaySorted(Long tr_id) {
        final List<MockProgramExercise> mockProgramExercises = new ArrayList<>();
        Stream.of(getMockProgramExercisesList())
                .filter(new Predicate<MockProgramExercise>() {
                    @Override
                    public boolean test(MockProgramExercise value) {
                        // equals compares Long values, not references, so boxed ids from different
                        // sources still match; a null tr_id matches nothing.
                        return value.getDayId().equals(tr_id);
                    }
                }).forEach(new Consumer<MockProgramExercise>() {
                        @Override
                        public void accept(MockProgramExercise mockProgramExercise) {
                            mockProgramExercises.add(mockProgramExercise);
                        }
        });
        Collections.sort(mockProgramExercises, new Comparator<MockProgramExercise>() {
            @Override
            public int compare(MockProgramExercise mpe1, MockProgramExercise mpe2) {
                return mpe1.getSortId().compareTo(mpe2.getSortId());
            }
        });
        final List<Long> collect = new ArrayList<>();
        Stream.of(mockProgramExercises)
                .map(new Function<MockProgramExercise, Long>() {
                    @Override
                    public Long apply(MockProgramExercise mockProgramExercise) {
                        return mockProgramExercise.getExerciseId();
                    }
                })
                .forEach(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        collect.add(aLong);
                    }
                });

        return collect;
    }

    /**
     * Returns, for each entry whose dayId equals tr_id, the database id mapped to its exerciseId.
     * The order is the stored list order, which the deserializer set by sortId. For example,
     * matching exercise ids [10, 20] with mapping {10→101, 20→205} give [101, 205].
     */
    public List<Long> extractExerciseIdFromProgramDay(Long tr_id) {
        final List<Long> collect = new ArrayList<>();
        Stream.of(getMockProgramExercisesList())
                .filter(new Predicate<MockProgramExercise>() {
                    @Override
                    public boolean test(MockProgramExercise value) {
                        return value.getDayId().equals(tr_id);
                    }
                })
                .map(new Function<MockProgramExercise, Long>() {
                    @Override
                    public Long apply(MockProgramExercise mockProgramExercise) {
                        return mockProgramExercise.getExerciseId();
                    }
                })
                .forEach(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        collect.add(aLong);
                    }
                });

        List<Long> result = new ArrayList<>();
        // The mapping for "EXERCISE" is read from the database on every call; nothing caches it
        // here.
        Map<Long, Long> masterIdMapping = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getMasterIdMapping("EXERCISE");
        for (Long mId : collect) {
            // Adds one output per matching entry, so the result is the same length as collect.
            // Under the Map contract, an id with no mapping adds null instead of being skipped.
            result.add(masterIdMapping.get(mId));
        }

        return result;
    }

    /**
     * Returns the name of the first day whose id equals pr_day_id, or "***" when no day matches.
     */
    public String getProgramDayNameById(Long pr_day_id) {
        return Stream.of(getProgramDayList())
                .filter(new Predicate<MockProgramDay>() {
                    @Override
                    public boolean test(MockProgramDay value) {
                        return value.getId().equals(pr_day_id);
                    }
                })
                .findFirst()
                .map(new Function<MockProgramDay, String>() {
                    @Override
                    public String apply(MockProgramDay mockProgramDay) {
                        return mockProgramDay.getName();
                    }
                }).orElse("***");
    }

    /**
     * Returns the first program with the given id, or null. With duplicate ids, the earlier JSON
     * entry wins; the identity map only passes the value through to orElse.
     */
    public MockProgram getProgramById(Long pr_id) {
        return Stream.of(getProgramList())
                .filter(new Predicate<MockProgram>() {
                    @Override
                    public boolean test(MockProgram value) {
                        return value.getId().equals(pr_id);
                    }
                })
                .findFirst()
                .map(new Function<MockProgram, MockProgram>() {
                    @Override
                    public MockProgram apply(MockProgram mockProgram) {
                        return mockProgram;
                    }
                }).orElse(null);
    }

    /**
     * Scans the sorted day list, so if ids repeat, the day with the lowest sortId is returned;
     * returns null when none matches.
     */
    public MockProgramDay getProgramDayById(Long pr_day_id) {
        return Stream.of(getProgramDayList())
                .filter(new Predicate<MockProgramDay>() {
                    @Override
                    public boolean test(MockProgramDay value) {
                        return value.getId().equals(pr_day_id);
                    }
                })
                .findFirst()
                .map(new Function<MockProgramDay, MockProgramDay>() {
                    @Override
                    public MockProgramDay apply(MockProgramDay mockProgramDay) {
                        return mockProgramDay;
                    }
                }).orElse(null);
    }

    /**
     * Matches on the entry's own id, not its exerciseId, and returns the first such entry or null.
     */
    public MockProgramExercise getDayExerciseById(Long pr_id) {
        return Stream.of(getMockProgramExercisesList())
                .filter(new Predicate<MockProgramExercise>() {
                    @Override
                    public boolean test(MockProgramExercise value) {
                        return value.getId().equals(pr_id);
                    }
                })
                .findFirst()
                .map(new Function<MockProgramExercise, MockProgramExercise>() {
                    @Override
                    public MockProgramExercise apply(MockProgramExercise mockProgramExercise) {
                        return mockProgramExercise;
                    }
                }).orElse(null);
    }
}
