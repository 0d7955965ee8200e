package com.brarora.androidapp.fooddiary.presentation.addhealth.symptom
