/*
 * Shows a bottom sheet with two PDF export choices and reports progress through an Observable of
 * ExportStatus. Subscribing to the Observable from invoke sets the sheet's listener and shows it.
 * A picked item goes through handleItemClick, either to exporting every entry or, once a date
 * range is picked, to exporting only the entries whose utcCreationTime falls inside it. Both paths
 * turn the lists into an HTML string with BuildPdfContentsUseCase and pass it to CreatePdf, which
 * reports Success with the file path or raises an error. The date picker and the sheet builder are
 * fields, so one instance reuses them across calls.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.export

import android.print.PrintAttributes
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment
import com.twigsntwines.daterangepicker.DatePickerDialog
import com.uttampanchasara.pdfgenerator.CreatePdf

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import org.joda.time.DateTime

class ExportDataUseCase(private val buildPdfUseCase: BuildPdfContentsUseCase = BuildPdfContentsUseCase()) {

    companion object {
        private const val DATE_PICKER_TAG = "date-picker"
    }

    private val datePickerDialog = DatePickerDialog.newInstance()
    /**
     * A builder is kept rather than a built fragment; each invoke sets a new listener on it before
     * showing it.
     */
    private val bottomSheet = BottomSheetMenuDialogFragment.Builder(BaseApplication.appContext)
        .setSheet(R.menu.menu_calendar_export)
        .setTitle(R.string.export_as_pdf)

    /**
     * Nothing is shown until the returned Observable is subscribed, because Observable.create runs
     * its block once per subscriber, and the sheet then reports to that subscriber's emitter.
     */
    operator fun invoke(
        activity: AppCompatActivity,
        foods: List<Food>,
        health: List<Health>
    ) = Observable.create<ExportStatus> { emitter ->
        bottomSheet.setListener(object : BottomSheetListener {
            override fun onSheetShown(bottomSheet: BottomSheetMenuDialogFragment, payload: Any?) {
            }

            override fun onSheetItemSelected(bottomSheet: BottomSheetMenuDialogFragment,
                                             item: MenuItem,
                                             payload: Any?) {
                handleItemClick(item, activity, foods, health, emitter)
            }

            override fun onSheetDismissed(bottomSheet: BottomSheetMenuDialogFragment,
                                          payload: Any?, dismissEvent: Int) {
            }
        }).show(activity.supportFragmentManager)
    }

    private fun handleItemClick(item: MenuItem,
                                activity: AppCompatActivity,
                                foods: List<Food>,
                                health: List<Health>,
                                emitter: ObservableEmitter<ExportStatus>) {
            // Loading is sent before the branch, so an item id that matches neither case sends
            // only Loading.
            emitter.onNext(ExportStatus.Loading)
            when (item.itemId) {
                R.id.export_everything -> exportEverything(activity, foods, health, emitter)
                R.id.export_interval -> exportInterval(activity, foods, health, emitter)
            }
    }

    private fun exportInterval(activity: AppCompatActivity,
                               foods: List<Food>,
                               health: List<Health>,
                               emitter: ObservableEmitter<ExportStatus>) {
        datePickerDialog.also { dialog ->
            dialog.setOnDateRangePickedListener {
                startDate, endDate -> run {
                emitter.onNext(ExportStatus.Loading)

                val startDateTime = DateTime(startDate)
                val endDateTime = DateTime(endDate)

                // Both bounds are inclusive and compared in epoch milliseconds; for example, with
                // start 1000 and end 5000, entries at 1000 and 5000 are kept and one at 5001 is
                // dropped.
                val filteredFoods = foods.filter {
                    startDateTime.millis <= it.utcCreationTime &&
                            it.utcCreationTime <= endDateTime.millis
                }

                val filteredHealth = health.filter {
                    startDateTime.millis <= it.utcCreationTime &&
                            it.utcCreationTime <= endDateTime.millis
                }

                generatePdf(activity, buildPdfUseCase(filteredFoods, filteredHealth), emitter)
            } }
            dialog.show(activity.supportFragmentManager, DATE_PICKER_TAG)
        }
    }

    private fun exportEverything(activity: AppCompatActivity,
                                 foods: List<Food>,
                                 health: List<Health>,
                                 emitter: ObservableEmitter<ExportStatus>) {
        emitter.onNext(ExportStatus.Loading)
        generatePdf(activity, buildPdfUseCase(foods, health), emitter)
    }

    private fun generatePdf(activity: AppCompatActivity, contents: String, emitter: ObservableEmitter<ExportStatus>) {
        // The assets base URL lets relative paths in the content, such as HtmlImage sources,
        // resolve against the app's assets folder.
        CreatePdf(activity)
                .setPdfName(BaseApplication.getString(R.string.export_pdf_title_base))
                .openPrintDialog(true)
                .setContentBaseUrl("file:///android_asset/")
                .setPageSize(PrintAttributes.MediaSize.ISO_A4)
                .setContent(contents)
                .setCallbackListener(object : CreatePdf.PdfCallbackListener {
                    override fun onSuccess(filePath: String) = emitter.onNext(ExportStatus.Success(filePath))
                    // The failure message is wrapped in a Throwable and sent as an error, which
                    // ends the Observable for this subscriber.
                    override fun onFailure(errorMsg: String) = emitter.onError(Throwable(errorMsg))
                })
                .create()
    }

    /**
     * Loading is a single shared object, and Success carries the path that CreatePdf reports;
     * failures travel as Observable errors, not as a status.
     */
    sealed interface ExportStatus {
        object Loading : ExportStatus
        class Success(val path: String) : ExportStatus
    }
}
