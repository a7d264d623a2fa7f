/*
 * Manages open training records for program days: it finds or creates the current one, auto-closes
 * stale ones and force-closes all of them. Every path reads open trainings through DBHelper's READ
 * side and changes them through WRITE. getTraining runs the expiry pass first, so a training older
 * than period is closed before the lookup and a new one is created in its place. Both closing
 * methods delete open trainings that have no recorded set instead of closing them.
 */
package ru.sollenix.gymapplib.utils;

import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.service.TimerService;

public class TrainingDurationManger {

    /**
     * Возвращает id открытой тренировки для дня программы.
     * Если такой нет и insertIfNotExists == true, создаёт новую тренировку,
     * иначе возвращает null.
     * Перед этим закрывает просроченные тренировки.
     */
    public static Long getTraining(Long pr_day_id, Boolean isCatalog, int period, boolean insertIfNotExists) {
        Long toReturn;
        closeExpiredTrainingStamps(period);
        DBHelper dbh = DBHelper.getInstance(AndroidApplication.getAppContext());
        Training tr = dbh.READ.getOpenTrainingForDay(pr_day_id);
        if (tr == null) {
            if (insertIfNotExists) {
                String day_name = null;
                // Local program days take their localised name from the database, while catalog
                // days take it from the catalog program object; both are looked up by the same id.
                if (!isCatalog) {
                    ProgramDay tempDay = dbh.READ.getProgramDayById(pr_day_id);
                    day_name = tempDay.getLocalisedName();
                } else {
                    day_name = CatalogProgramFactory.getInstance().fetchMockProgramObject()
                            .getProgramDayNameById(pr_day_id);
                }
                // Stores the catalog flag as 1 or 0 and the current time as the creation time that
                // closeExpiredTrainingStamps later measures age from.
                toReturn = dbh.WRITE.insertTraining(pr_day_id, isCatalog?1L:0L, System.currentTimeMillis(), day_name, 0L);
            } else {
                toReturn = null;
            }
        } else {
            toReturn = tr.getId();
        }
        return toReturn;
    }


    /**
     * Проверяет все открытые тренировки: если с момента начала тренировки
     * прошло более period, тренировка закрывается.
     * Тренировки без подходов удаляются.
     * */
    public static void closeExpiredTrainingStamps(int period) { //period - in millis
        DBHelper dbh = DBHelper.getInstance(AndroidApplication.getAppContext());
        List<Training> trainingStamps = dbh.READ.getOpenTrainingList();
        Log.d("AutoStopTraining", "closeExpiredTrainingStamps.count: " + trainingStamps.size());
        for (Training tr : trainingStamps) {
            TrainingExSet tempSet =  dbh.READ.getLastTrainingSetTraining(tr.getId());
            // A training with no set is removed whatever its age.
            if (tempSet == null) {
                Log.d("AutoStopTraining", "removeTraining set is null");
                dbh.WRITE.removeTraining(tr.getId());
            } else {
                Long date = tr.getCreateTime();
                        // Age is measured from creation, not from the last set; e.g. with period
                        // 3600000, a training created 7200000 ms ago gives 7200000 > 3600000 and
                        // is closed, while one exactly period old stays open.
                        if (System.currentTimeMillis() - date > period){
                            Log.d("AutoStopTraining", "System.currentTimeMillis(): " + System.currentTimeMillis() + " - tr.date: " + date + " > period: " +period);
                            dbh.WRITE.closeTraining(tr.getId());
                            // notification must be stopped AND TREINING CHRONO
                            NotificationBroadcastReceiver.getInstance().stopNotificationReceiver();
                            TimerService.stop(AndroidApplication.getAppContext());
                        }
            }
        }
    }
    /***
     * принудительно закрывает открытые тренировки, тренировки без подходов удаляет
     */
    public static void closeOpenTrainingStamps() {
        DBHelper dbh = DBHelper.getInstance(AndroidApplication.getAppContext());
        List<Training> trainingStamps = dbh.READ.getOpenTrainingList();

        // Same remove-or-close rule as the expiry pass, but with no age check, and it leaves the
        // notification receiver and timer service running.
        for (Training tr_stamp : trainingStamps) {
            TrainingExSet set =  dbh.READ.getLastTrainingSetTraining(tr_stamp.getId());
            Log.d("AutoStopTraining", "tr_stamp.set: "+set);
            tr_stamp.getCreateTime();
            if (set != null) {
                set.getCreateTime();
            }
            if (set == null) {
                dbh.WRITE.removeTraining(tr_stamp.getId());
            } else {
                dbh.WRITE.closeTraining(tr_stamp.getId());
            }
        }

    }

}
