/*
 * Holds a start and an end date picker and a search button that, when clicked, installs a
 * date-range filter on the assigned ChatController and applies it. getStartDate and getEndDate
 * turn each picked day into a Date at midnight in the system time zone, so the end bound is the
 * start of the chosen end day, not its close. getDates returns the two picked days as they are.
 */
package new_build.client.view.sepboard.GUIview.controller;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.layout.AnchorPane;

import new_build.models.network_organisation.Pair;

public class TimeSearch extends AnchorPane {

    @FXML DatePicker startDatePicker;
    @FXML DatePicker endDatePicker;
    @FXML Button SearchButton;
    boolean sButtonClicked = false;
    private ChatController assignedController;


    public TimeSearch(ChatController assignedController){
        this.assignedController = assignedController;
    }


    /**
     * Needs a picked date: with an empty picker localDate is null and atStartOfDay throws, which
     * is why the filter checks both pickers before calling these.
     */
    public Date getStartDate() {
        LocalDate localDate = startDatePicker.getValue();
        Instant instant = Instant.from(localDate.atStartOfDay(ZoneId.systemDefault()));
        return Date.from(instant);
    }
    public Date getEndDate() {
        LocalDate localDate = endDatePicker.getValue();
        Instant instant = Instant.from(localDate.atStartOfDay(ZoneId.systemDefault()));
        return Date.from(instant);
    }
    public Pair<LocalDate, LocalDate> getDates() {
        return new Pair<>(startDatePicker.getValue(),endDatePicker.getValue());
    }

    public void searchButtonClicked(){
        // The dates are read each time passesFilter runs, so later picker changes affect the
        // active filter without clicking again. While a picker is empty, every message passes.
        assignedController.setFilter(new Filter() {
            @Override
            public boolean passesFilter(MessagePane messageBox) {
                return startDatePicker.getValue() == null || endDatePicker.getValue() == null
                        || messageBox.isInDate(getStartDate(), getEndDate());
            }
        });
        assignedController.applyFilter();
    }


}
