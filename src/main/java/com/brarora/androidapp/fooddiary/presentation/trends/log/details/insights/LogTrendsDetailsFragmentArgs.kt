/*
 * Carries the single required navigation argument, a NamedLog under the key "log", and converts it
 * to and from a Bundle or a SavedStateHandle. Each conversion stores or reads the value as
 * Parcelable if NamedLog is Parcelable, otherwise as Serializable, and throws
 * UnsupportedOperationException if it is neither. The readers also throw IllegalArgumentException
 * when the key is absent or holds null, so an instance built from them always has a non-null log.
 * The key string must stay identical across all four methods.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details.insights

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.brarora.mvpkit.core.domain.model.NamedLog
import java.io.Serializable

data class LogTrendsDetailsFragmentArgs(
  val log: NamedLog
) : NavArgs {
  @Suppress("CHECKRESULT")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is on the declared NamedLog type, not on the runtime class of this.log, so every
    // call takes the same branch; Parcelable wins when both apply.
    if (Parcelable::class.java.isAssignableFrom(NamedLog::class.java)) {
      result.putParcelable("log", this.log as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(NamedLog::class.java)) {
      result.putSerializable("log", this.log as Serializable)
    } else {
      throw UnsupportedOperationException(NamedLog::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  @Suppress("CHECKRESULT")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(NamedLog::class.java)) {
      result.set("log", this.log as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(NamedLog::class.java)) {
      result.set("log", this.log as Serializable)
    } else {
      throw UnsupportedOperationException(NamedLog::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LogTrendsDetailsFragmentArgs {
      // A class loader is set so that custom Parcelable classes in the bundle can be unmarshalled
      // with the app's classes.
      bundle.setClassLoader(LogTrendsDetailsFragmentArgs::class.java.classLoader)
      val __log : NamedLog?
      if (bundle.containsKey("log")) {
        if (Parcelable::class.java.isAssignableFrom(NamedLog::class.java) ||
            Serializable::class.java.isAssignableFrom(NamedLog::class.java)) {
          // The nullable cast lets a stored null through to the explicit check below.
          __log = bundle.get("log") as NamedLog?
        } else {
          throw UnsupportedOperationException(NamedLog::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__log == null) {
          throw IllegalArgumentException("Argument \"log\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"log\" is missing and does not have an android:defaultValue")
      }
      return LogTrendsDetailsFragmentArgs(__log)
    }

    /**
     * Applies the same key, type and null rules as fromBundle, with the same exceptions.
     */
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LogTrendsDetailsFragmentArgs {
      val __log : NamedLog?
      if (savedStateHandle.contains("log")) {
        if (Parcelable::class.java.isAssignableFrom(NamedLog::class.java) ||
            Serializable::class.java.isAssignableFrom(NamedLog::class.java)) {
          __log = savedStateHandle.get<NamedLog?>("log")
        } else {
          throw UnsupportedOperationException(NamedLog::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__log == null) {
          throw IllegalArgumentException("Argument \"log\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"log\" is missing and does not have an android:defaultValue")
      }
      return LogTrendsDetailsFragmentArgs(__log)
    }
  }
}
