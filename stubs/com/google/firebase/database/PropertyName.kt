// Stand-in for the Firebase Realtime Database (firebase-database), which is not served here:
// the annotation that names the stored key of a getter or field. See FirebaseDatabase.kt.
package com.google.firebase.database

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class PropertyName(val value: String)
